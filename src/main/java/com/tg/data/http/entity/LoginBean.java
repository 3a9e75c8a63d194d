/*
 * Holder for an account's login reply. Every field has only a getter, so nothing here changes a
 * value once it is filled. For a social log-in, bind with phone or email gives the bound account.
 */
package com.tg.data.http.entity;

/**
 * A logged-in account: id, token, nickname, device count; for social log-in also the bound phone or email.
 */
public class LoginBean {
    private String id;
    private String token;
    private String nickname;
    /**
     * The device count is kept as a String; parse it before doing arithmetic.
     */
    private String device_num;
    private String area_code;
    /**
     * Defaults to false when no value is set.
     */
    private boolean bind;
    private String phone;
    private String email;
    private String channel_id;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDevice_num() {
        return device_num;
    }

    public String getArea_code() {
        return area_code;
    }

    public boolean isBind() {
        return bind;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getChannel_id() {
        return channel_id;
    }
}
