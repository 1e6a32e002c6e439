package com.seldario.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of getPrayerComments: one page of comments in "data".
 */
public class MainCommentResponse {

    /**
     * Null, not empty, when the reply has no "data" key.
     */
    @SerializedName("data")
    private List<CommentFeed> data;

    public List<CommentFeed> getData() {
        return data;
    }
}
