package com.seldario.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of getAllUserByFollow and searchUserByName: status, msg and the users in "data".
 */
public class MainSearchUser {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("data")
    @Expose
    private List<SearchUserObject> data;

    public List<SearchUserObject> getData() {
        return data;
    }
}
