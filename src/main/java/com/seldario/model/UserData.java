/*
 * Gson fills the fields from the reply's keys, and there are no setters, so an instance is
 * read-only once parsed. user_id, currently_praying and is_following are boxed Integers that stay
 * null when the reply omits them.
 */
package com.seldario.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user object in "data" of the registerUser, login, getUserByID and updateUserProfile replies.
 */
public class UserData {

    @SerializedName("user_id")
    private Integer userId;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("email")
    private String email;
    @SerializedName("auth_token")
    private String authToken;
    @SerializedName("user_profile_photo")
    private String userProfilePhoto;
    @SerializedName("currently_praying")
    private Integer currentlyPraying;
    /**
     * An Integer here, whereas PrayerFeed reads the same is_following key into a String.
     */
    @SerializedName("is_following")
    private Integer is_following;

    public Integer getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getUserProfilePhoto() {
        return userProfilePhoto;
    }

    public Integer getCurrentlyPraying() {
        return currentlyPraying;
    }

    public Integer getIs_following() {
        return is_following;
    }
}
