/*
 * Gson fills each field from the snake_case key in its annotation, and any key the reply lacks
 * leaves its field null. Counts and flags such as total_like, total_comment, user_like_status and
 * is_following are kept as text, and is_marked is the only Integer, so any arithmetic on the
 * others needs parsing first. Seven setters let a screen change the author fields, the like count
 * and status, the follow flag and the marked flag in place. Body, address, time, tagged users,
 * comment count and app version have no setters, so they stay as parsed.
 */
package com.seldario.model;

import com.google.gson.annotations.SerializedName;

/**
 * One prayer in the "data" list of the getAllPrayer and getAllPrayerAndCounterByUserID replies.
 * The adapters also build one by hand from a getUserByID reply to open a profile.
 */
public class PrayerFeed {

    @SerializedName("prayer_id")
    private String prayerId;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("user_profile_photo")
    private String userProfilePhoto;
    @SerializedName("body")
    private String body;
    @SerializedName("address")
    private String address;
    @SerializedName("time_ago")
    private String time_ago;
    /**
     * Held as text, so a changed count has to be written back as a String through setTotalLike.
     */
    @SerializedName("total_like")
    private String totalLike;
    @SerializedName("user_like_status")
    private String userLikeStatus;
    @SerializedName("is_following")
    private String isFollowing;
    /**
     * Boxed, so a reply without is_marked leaves it null, and comparing it with an int would then
     * throw on unboxing.
     */
    @SerializedName("is_marked")
    private Integer isMarked;
    /**
     * Kept as the single string the reply sends, not split into ids; the matching names arrive
     * separately in tagged_user_name.
     */
    @SerializedName("tagged_user_ids")
    private String tagged_user_ids;
    @SerializedName("tagged_user_name")
    private String tagged_user_name;
    @SerializedName("total_comment")
    private String total_comment;
    @SerializedName("app_version")
    private String app_version;

    public String getPrayerId() {
        return prayerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserProfilePhoto() {
        return userProfilePhoto;
    }

    public void setUserProfilePhoto(String userProfilePhoto) {
        this.userProfilePhoto = userProfilePhoto;
    }

    public String getBody() {
        return body;
    }

    public String getAddress() {
        return address;
    }

    public String getTime_ago() {
        return time_ago;
    }

    public String getTotalLike() {
        return totalLike;
    }

    public void setTotalLike(String totalLike) {
        this.totalLike = totalLike;
    }

    public String getUserLikeStatus() {
        return userLikeStatus;
    }

    public void setUserLikeStatus(String userLikeStatus) {
        this.userLikeStatus = userLikeStatus;
    }

    public String getIsFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(String isFollowing) {
        this.isFollowing = isFollowing;
    }

    public Integer getIsMarked() {
        return isMarked;
    }

    public void setIsMarked(Integer isMarked) {
        this.isMarked = isMarked;
    }

    public String getTagged_user_ids() {
        return tagged_user_ids;
    }

    public String getTagged_user_name() {
        return tagged_user_name;
    }

    public String getTotal_comment() {
        return total_comment;
    }

    public String getApp_version() {
        return app_version;
    }
}
