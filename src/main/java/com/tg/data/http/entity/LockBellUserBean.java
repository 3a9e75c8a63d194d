/*
 * One door-lock user as Gson reads it. user_id and user_type arrive in snake case and map onto
 * camel-case fields.
 */
package com.tg.data.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A user of a door lock.
 */
public class LockBellUserBean {
    @SerializedName("user_id")
    private int userId;
    private String username;
    @SerializedName("user_type")
    private String userType;

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    /**
     * username is the only field with a setter, so it is the one value callers can change after
     * reading.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserType() {
        return userType;
    }
}
