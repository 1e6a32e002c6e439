package com.seldario.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of getAllPrayerAndCounterByUserID: status, msg, one page of the user's prayers in "data"
 * and the user's like and follower counters.
 */
public class MainUserPrayerFeedResponse {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("data")
    @Expose
    private List<PrayerFeed> data;
    @SerializedName("counters")
    @Expose
    private Counters counters;

    public List<PrayerFeed> getData() {
        return data;
    }

    public Counters getCounters() {
        return counters;
    }
}
