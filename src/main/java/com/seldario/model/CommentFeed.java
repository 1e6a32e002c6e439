package com.seldario.model;

import com.google.gson.annotations.SerializedName;

/**
 * One comment: an item of the getPrayerComments "data" list, or the "data" of the addComment
 * reply.
 */
public class CommentFeed {

    /**
     * All three are taken as sent. A key missing from the JSON leaves its field null.
     */
    @SerializedName("comment_text")
    private String commentText;
    @SerializedName("time_ago")
    private String timeAgo;
    /**
     * Null for a comment whose user has no photo. Binding must then still replace a recycled row's
     * image.
     */
    @SerializedName("user_profile_photo")
    private String userProfilePhoto;

    public String getCommentText() {
        return commentText;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public String getUserProfilePhoto() {
        return userProfilePhoto;
    }
}
