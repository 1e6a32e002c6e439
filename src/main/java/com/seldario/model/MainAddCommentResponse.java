package com.seldario.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of addComment: status, msg and the new comment in "data".
 */
public class MainAddCommentResponse {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("data")
    @Expose
    private CommentFeed data;

    public CommentFeed getData() {
        return data;
    }
}
