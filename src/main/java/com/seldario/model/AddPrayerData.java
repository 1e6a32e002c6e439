package com.seldario.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" object of the addPrayer reply: the new prayer's id and its author's id.
 */
public class AddPrayerData {

    /**
     * Boxed, so a key missing from the reply leaves null rather than 0.
     */
    @SerializedName("prayer_id")
    private Integer prayerId;
    @SerializedName("user_id")
    private Integer userId;

    public Integer getPrayerId() {
        return prayerId;
    }

    public Integer getUserId() {
        return userId;
    }
}
