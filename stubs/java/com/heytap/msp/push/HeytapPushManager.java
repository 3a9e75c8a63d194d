/*
 * Stand-in for the OPPO (HeyTap) push SDK (not served by Maven Central). There is no push cloud
 * here: push is supported on OPPO, realme and OnePlus phones, and registering with an app key and
 * secret gives this installation a register id, kept in the app's shared preferences and reported
 * on the main thread.
 */
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.security.SecureRandom;

public class HeytapPushManager {
    private static Context context;

    public static void init(Context context, boolean debug) {
        HeytapPushManager.context = context.getApplicationContext();
    }

    public static boolean isSupportPush() {
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        return brand.equals("oppo") || brand.equals("realme") || brand.equals("oneplus");
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("heytap_push_stand_in", Context.MODE_PRIVATE);
    }

    public static void register(Context ctx, String appKey, String appSecret, ICallBackResultService callback) {
        int code;
        String id = null;
        if (context == null) {
            code = -1;
        } else if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) || !isSupportPush()) {
            code = -2;
        } else {
            id = getRegisterID();
            if (id == null) {
                byte[] b = new byte[16];
                new SecureRandom().nextBytes(b);
                StringBuilder sb = new StringBuilder();
                for (byte x : b) sb.append(String.format("%02x", x));
                id = sb.toString();
                prefs().edit().putString("register_id", id).apply();
            }
            code = 0;
        }
        int result = code;
        String registerId = id;
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(result, registerId));
    }

    public static String getRegisterID() {
        return context == null ? null : prefs().getString("register_id", null);
    }
}
