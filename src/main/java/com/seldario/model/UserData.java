package com.seldario.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user object in "data" of the registerUser, login, getUserByID and updateUserProfile replies.
 */
public class UserData {

    @SerializedName("user_id")
    @Expose
    private Integer userId;
    @SerializedName("display_name")
    @Expose
    private String displayName;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("auth_token")
    @Expose
    private String authToken;
    @SerializedName("user_profile_photo")
    @Expose
    private String userProfilePhoto;
    @SerializedName("currently_praying")
    @Expose
    private Integer currentlyPraying;
    @SerializedName("is_following")
    @Expose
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
