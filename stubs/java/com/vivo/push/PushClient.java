/*
 * Stand-in for the vivo push SDK's client (not served by Maven Central). There is no push cloud
 * here: push is supported on vivo phones only, and turning it on gives this installation a
 * registration id, kept in the app's shared preferences, reported on the main thread.
 */
package com.vivo.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

public class PushClient {
    private static PushClient instance;
    private final Context context;
    private boolean initialized;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient(context);
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("vivo_push_stand_in", Context.MODE_PRIVATE);
    }

    public void initialize() {
        initialized = true;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.BRAND) || "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void turnOnPush(IPushActionListener listener) {
        int state;
        if (!initialized) {
            state = 1002;
        } else if (!isSupport()) {
            state = 101;
        } else {
            state = 0;
            if (getRegId() == null) {
                byte[] b = new byte[12];
                new SecureRandom().nextBytes(b);
                StringBuilder sb = new StringBuilder();
                for (byte x : b) sb.append(String.format("%02x", x));
                prefs().edit().putString("reg_id", sb.toString()).apply();
            }
        }
        int result = state;
        new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(result));
    }

    public String getRegId() {
        return prefs().getString("reg_id", null);
    }
}
