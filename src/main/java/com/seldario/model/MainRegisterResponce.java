package com.seldario.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of registerUser, login, getUserByID and updateUserProfile: status, msg and the user in
 * "data".
 */
public class MainRegisterResponce {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("data")
    @Expose
    private UserData data;

    public UserData getData() {
        return data;
    }
}
