package com.seldario.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of addPrayer: status, msg and the new prayer's ids in "data".
 */
public class MainAddPrayerResponce {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("data")
    @Expose
    private AddPrayerData data;

    public AddPrayerData getData() {
        return data;
    }
}
