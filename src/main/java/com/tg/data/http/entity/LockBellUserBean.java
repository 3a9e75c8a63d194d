package com.tg.data.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A user of a door lock.
 */
public class LockBellUserBean {
    @SerializedName("user_id")
    private String userId;
    private String username;
    @SerializedName("user_type")
    private String userType;

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getUserType() {
        return userType;
    }
}
