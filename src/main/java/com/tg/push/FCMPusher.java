/*
 * Pusher for the "google" channel using Firebase Cloud Messaging. init starts FirebaseApp, then
 * turns on auto-init and delivery metrics export. register fetches the FCM token asynchronously
 * and caches it as deviceId before passing it on. getDeviceId returns the cached token, or defers
 * to BasePusher until a fetch has succeeded.
 */
package com.tg.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tg.appcommon.android.TgLogger;

import java.util.Objects;

public class FCMPusher extends BasePusher {
    private final static String TAG = "MessagePush_PushManager#FCMPusher";

    @Override
    public String getPushChannel() {
        return "google";
    }

    @Override
    public void init(Context context) {

        super.init(context);

        FirebaseApp.initializeApp(context);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseMessaging.getInstance().setDeliveryMetricsExportToBigQuery(true);

    }

    @Override
    public void register(Context context, TGCommonCallback callback) {
        TgLogger.infoWithProcess(TAG, "register: start...");
        // The listener runs when the token task completes, so register returns before deviceId is
        // set.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {

            if (!task.isSuccessful()) {

                // With no callback a failure is only dropped. With one, the error code is empty
                // and only the exception message is reported.
                if (callback != null) {
                    Exception e = Objects.requireNonNull(task.getException());
                    e.printStackTrace();
                    TgLogger.infoWithProcess(TAG, "register: task failed = " + task.getException().getMessage());
                    callback.onFailed("", task.getException().getMessage());
                }
                return;
            }

            // The token is cached even when no callback was given, so getDeviceId can return it
            // later.
            deviceId = task.getResult();
            TgLogger.infoWithProcess(TAG, "register: task ok  , token = " + deviceId);

            if (callback != null) {
                callback.onSuccess(deviceId);
            }

        });
    }

    @Override
    public String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        return super.getDeviceId();
    }

}
