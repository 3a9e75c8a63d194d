/*
 * Sends a captcha check for a user and scene through the API from BizApiProvider. The request runs
 * on the io scheduler, and results are delivered on the Android main thread.
 */
package com.tg.app.helper;

import tg.http.biz.BizApiProvider;

import androidx.annotation.NonNull;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.loginex.helper.LoginHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class CaptchaHelper {

    /**
     * Success, errors (a failed request as -999) and finish reach the callback, so the caller
     * learns whether the captcha was accepted.
     */
    public void submitCaptcha(String username, String captcha, String scene, @NonNull LoginHelper.LoginCallback<String> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("scene", scene);
        map.put("captcha", captcha);
        // The three values travel as string parameters of verifyCaptcha. The string body of the
        // response is passed unchanged to onSuccess.
        BizApiProvider.getApi().verifyCaptcha(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<String>() {
            @Override
            protected void showErrorCode(int errorCode, String errorInfo) {
                callback.onError(errorCode, errorInfo);
            }

            @Override
            protected void showError(String errorInfo) {
                callback.onError(-999, errorInfo);
            }

            @Override
            protected void onFinish() {
                // onFinish is forwarded as its own event, apart from success and error.
                callback.onFinish();
            }

            @Override
            protected void onData(String s) {
                callback.onSuccess(s);
            }
        });
    }
}
