/*
 * Stand-in for the Xiaomi push SDK's client (not served by Maven Central). There is no push cloud
 * here: registering gives this installation a registration id, kept in the app's shared
 * preferences; registerToken answers its callback and registerPush sends the "register" command
 * result to the app's PushMessageReceiver, both on the main thread. Nothing is registered without
 * an app id and key.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.security.SecureRandom;

public class MiPushClient {
    private static final String PREFS = "mipush_stand_in";

    public interface UPSRegisterCallBack {
        void onResult(TokenResult tokenResult);
    }

    public static class TokenResult {
        private final long resultCode;
        private final String token;

        TokenResult(long resultCode, String token) {
            this.resultCode = resultCode;
            this.token = token;
        }

        public long getResultCode() {
            return resultCode;
        }

        public String getToken() {
            return token;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String obtainRegId(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) return null;
        String id = prefs(context).getString("reg_id", null);
        if (id == null) {
            byte[] b = new byte[24];
            new SecureRandom().nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x));
            id = sb.toString();
            prefs(context).edit().putString("reg_id", id).putString("app_id", appId).apply();
        }
        return id;
    }

    public static void registerToken(Context context, String appId, String appKey, Object configuration, UPSRegisterCallBack callBack) {
        String id = obtainRegId(context, appId, appKey);
        new Handler(Looper.getMainLooper()).post(() -> callBack.onResult(id == null ? new TokenResult(70000001L, null) : new TokenResult(0L, id)));
    }

    public static void registerPush(Context context, String appId, String appKey) {
        String id = obtainRegId(context, appId, appKey);
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("mipush_type", "command").putExtra("command", "register")
                .putExtra("argument", id).putExtra("result_code", id == null ? 70000001L : 0L)
                .putExtra("reason", id == null ? "app id or key missing" : "");
        new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(intent));
    }

    public static void enablePush(Context context) {
        prefs(context).edit().putBoolean("enabled", true).apply();
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("reg_id", null);
    }
}
