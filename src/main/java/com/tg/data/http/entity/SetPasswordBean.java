package com.tg.data.http.entity;

/**
 * Reply to register or reset of a password.
 */
public class SetPasswordBean {
    public int user_id;
}
