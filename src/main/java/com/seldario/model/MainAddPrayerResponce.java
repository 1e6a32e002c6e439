package com.seldario.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of addPrayer: the new prayer's ids in "data".
 */
public class MainAddPrayerResponce {

    /**
     * Null when the reply has no "data" key; Gson leaves absent fields unset.
     */
    @SerializedName("data")
    private AddPrayerData data;

    public AddPrayerData getData() {
        return data;
    }
}
