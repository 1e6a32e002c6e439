package com.seldario.model;

import com.google.gson.annotations.SerializedName;

/**
 * One user in the "data" list of the getAllUserByFollow and searchUserByName replies.
 */
public class SearchUserObject {

    /**
     * An Integer here but a String in PrayerFeed, so the same id needs converting before
     * comparison.
     */
    @SerializedName("user_id")
    private Integer userId;
    @SerializedName("display_name")
    private String displayName;

    public Integer getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
