package com.tg.data.http.entity;

/**
 * Reply to sending a code: whether a robot check is needed first, and whether the account exists.
 */
public class VerifyCodeBean {
    private boolean captcha;
    private boolean exist;

    public boolean isCaptcha() {
        return captcha;
    }

    public boolean isExist() {
        return exist;
    }
}
