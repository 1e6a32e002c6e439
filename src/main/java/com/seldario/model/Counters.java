/*
 * Gson fills both counts from the reply's snake_case keys; either stays null when its key is
 * absent, so check before unboxing.
 */
package com.seldario.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "counters" object of the getAllPrayerAndCounterByUserID reply.
 */
public class Counters {

    @SerializedName("total_likes")
    private Integer totalLikes;
    @SerializedName("total_followers")
    private Integer totalFollowers;

    public Integer getTotalLikes() {
        return totalLikes;
    }

    public Integer getTotalFollowers() {
        return totalFollowers;
    }
}
