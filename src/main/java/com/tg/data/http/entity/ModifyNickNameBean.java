package com.tg.data.http.entity;

/**
 * Reply to a nickname change.
 */
public class ModifyNickNameBean {
    public String nickname;
}
