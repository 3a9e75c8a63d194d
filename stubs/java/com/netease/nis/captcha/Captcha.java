// Stand-in for the NetEase captcha SDK (com.netease.nis.captcha), which Maven Central does not
// serve. The vendor's check service can't be had, so the person at the screen answers a plain
// confirm dialog: confirming reports a fresh validate string, cancelling reports a user close.
package com.netease.nis.captcha;

import android.app.AlertDialog;

import java.util.UUID;

public class Captcha {
    public enum CloseType {
        USER_CLOSE, VERIFY_SUCCESS_CLOSE
    }

    private static final Captcha INSTANCE = new Captcha();
    private CaptchaConfiguration configuration;

    public static Captcha getInstance() {
        return INSTANCE;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public void validate() {
        CaptchaConfiguration cfg = configuration;
        if (cfg == null || cfg.listener == null) {
            return;
        }
        CaptchaListener listener = cfg.listener;
        try {
            new AlertDialog.Builder(cfg.context)
                    .setMessage("I am not a robot")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        listener.onValidate("true", UUID.randomUUID().toString(), "");
                        listener.onClose(CloseType.VERIFY_SUCCESS_CLOSE);
                    })
                    .setNegativeButton(android.R.string.cancel, (d, w) -> listener.onClose(CloseType.USER_CLOSE))
                    .show();
            listener.onReady();
        } catch (RuntimeException e) {
            listener.onError(-1, String.valueOf(e.getMessage()));
        }
    }
}
