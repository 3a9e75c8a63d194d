package com.tg.app.helper;

import tg.http.biz.BizApiProvider;

import com.brirolin.core.backend.service.http.ClientObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class CaptchaHelper {

    /**
     * Success, error code and finish are all ignored. The caller cannot learn whether the captcha
     * was accepted.
     */
    public void submitCaptcha(String username, String captcha, String scene) {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("scene", scene);
        map.put("captcha", captcha);
        BizApiProvider.getApi().verifyCaptcha(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<String>() {
            @Override
            protected void showErrorCode(int errorCode, String errorInfo) {
            }

            @Override
            protected void onFinish() {
            }

            @Override
            protected void onData(String s) {
            }
        });
    }
}
