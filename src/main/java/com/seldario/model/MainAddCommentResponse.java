package com.seldario.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of addComment: the new comment in "data".
 */
public class MainAddCommentResponse {

    /**
     * Null when the reply has no "data" key; Gson leaves absent fields unset.
     */
    @SerializedName("data")
    private CommentFeed data;

    public CommentFeed getData() {
        return data;
    }
}
