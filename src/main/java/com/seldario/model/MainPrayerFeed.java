package com.seldario.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of getAllPrayer: one page of prayers in "data".
 */
public class MainPrayerFeed {

    /**
     * Null, not empty, when the reply has no "data" key.
     */
    @SerializedName("data")
    private List<PrayerFeed> data;

    public List<PrayerFeed> getData() {
        return data;
    }
}
