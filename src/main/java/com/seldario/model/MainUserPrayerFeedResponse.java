package com.seldario.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of getAllPrayerAndCounterByUserID: one page of the user's prayers in "data"
 * and the user's like and follower counters.
 */
public class MainUserPrayerFeedResponse {

    /**
     * Null, not empty, when the reply has no "data" key.
     */
    @SerializedName("data")
    private List<PrayerFeed> data;
    /**
     * Read separately from the list, so counters may be present while data is null, or the
     * reverse.
     */
    @SerializedName("counters")
    private Counters counters;

    public List<PrayerFeed> getData() {
        return data;
    }

    public Counters getCounters() {
        return counters;
    }
}
