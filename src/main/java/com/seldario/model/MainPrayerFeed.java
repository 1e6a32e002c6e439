package com.seldario.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of getAllPrayer: status, msg and one page of prayers in "data".
 */
public class MainPrayerFeed {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("data")
    @Expose
    private List<PrayerFeed> data;

    public List<PrayerFeed> getData() {
        return data;
    }
}
