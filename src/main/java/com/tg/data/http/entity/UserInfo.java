package com.tg.data.http.entity;

/**
 * The account a token belongs to.
 */
public class UserInfo {
    public String user_id;
    public String nickname;
}
