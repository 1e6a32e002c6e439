package com.seldario.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of getPrayerComments: status, msg and one page of comments in "data".
 */
public class MainCommentResponse {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("data")
    @Expose
    private List<CommentFeed> data;

    public List<CommentFeed> getData() {
        return data;
    }
}
