/*
 * Stand-in for the Aliyun mobile push SDK's push service (not served by Maven Central). There is
 * no push cloud here: register gives this installation a device id, kept in the app's shared
 * preferences, and answers on the main thread as the SDK does. Pushes reach the app through
 * MessageReceiver, as broadcasts to it.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

public class CloudPushService {
    private static final String PREFS = "alicloud_push_stand_in";
    private static final String KEY_DEVICE_ID = "device_id";

    private Context context;

    public void attach(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void register(Context context, CommonCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (this.context == null) {
            main.post(() -> callback.onFailed("NOT_INIT", "PushServiceFactory.init was not called"));
            return;
        }
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            byte[] b = new byte[16];
            new SecureRandom().nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x));
            id = sb.toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        String registered = id;
        main.post(() -> callback.onSuccess(registered));
    }

    /** The id registered for this installation, or null before the first register. */
    public String getDeviceId() {
        if (context == null) return null;
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DEVICE_ID, null);
    }
}
