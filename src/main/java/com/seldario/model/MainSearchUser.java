package com.seldario.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of getAllUserByFollow and searchUserByName: the users in "data".
 */
public class MainSearchUser {

    /**
     * Null, not empty, when the reply has no "data" key.
     */
    @SerializedName("data")
    private List<SearchUserObject> data;

    public List<SearchUserObject> getData() {
        return data;
    }
}
