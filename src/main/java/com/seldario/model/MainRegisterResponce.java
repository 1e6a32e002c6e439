package com.seldario.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of registerUser, login, getUserByID and updateUserProfile: the user in "data".
 */
public class MainRegisterResponce {

    /**
     * Null when the reply has no "data" key; Gson leaves absent fields unset.
     */
    @SerializedName("data")
    private UserData data;

    public UserData getData() {
        return data;
    }
}
