package com.tg.data.http.entity;

/**
 * An account a device is shared with.
 */
public class ShareUser {
    private String phone;
    private String email;

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
