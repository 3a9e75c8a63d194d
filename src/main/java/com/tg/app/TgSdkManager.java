/*
 * Singleton that wraps one TgSdkHelper and forwards init, login, token, messaging and app-info
 * calls to it. isInitialized returns the helper's isLoggedIn result, and TgSdk and startLogin use
 * it as their gate. sendMessageJson wraps text in a JSON object under "msg" and routes it through
 * sendMessage to the helper's notifyCallback.
 */
package com.tg.app;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.alibaba.fastjson.JSONObject;
import com.tg.app.helper.DeviceIntentHelper;

public class TgSdkManager {

    public static final String KEY_NAME = "name";
    public static final String KEY_MSG = "msg";

    public static final String KEY_UUID = "uuid";

    public interface LoginCallback {
        void onResult(boolean success, int code, String message);
    }

    public interface MessageCallback {
        /**
         * 回调消息
         *
         * @param type type
         * @param msg  消息
         */
        void onMessage(int type, String msg);
    }

    /**
     * The helper is created with the manager and never reassigned, so the null check in release
     * always passes.
     */
    private final TgSdkHelper core = new TgSdkHelper();

    private static class InstanceHolder {
        private static final TgSdkManager INSTANCE = new TgSdkManager();
    }

    public static TgSdkManager getInstance() {
        return TgSdkManager.InstanceHolder.INSTANCE;
    }

    public boolean isReady() {
        return core.hasAppId();
    }

    public void init(Application app, MessageCallback callback, boolean debug) {
        core.initApp(app, callback, debug);
    }

    public void login(String account, String password, LoginCallback callback) {
        // An empty string is passed as the helper's third login argument.
        core.login(account, password, "", callback);
    }

    public String getToken() {
        return core.getToken();
    }

    @Deprecated
    public void sendMessage(int type, String msg) {
        core.notifyCallback(type, msg);
    }

    public void sendMessageJson(int type, String msg) {
        // For example, sendMessageJson(3, "hi") sends {"msg":"hi"} with type 3.
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_MSG, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonString = json.toJSONString();
        // This goes through the deprecated sendMessage on the singleton, which is this same
        // instance, so it reaches the same helper.
        TgSdkManager.getInstance().sendMessage(type, jsonString);
    }

    public String getAppVersion() {
        // The value comes from the helper's app id, not from package version info.
        return core.getAppId();
    }

    public void release(Context context) {
        if (core != null) {
            // This only updates app info in the helper with the given context.
            core.updateAppInfo(context);
        }
    }

    public boolean isInitialized() {
        return core.isLoggedIn();
    }

    /**
     * @param context Context
     */
    public void installMultiDex(Context context) {
        MultiDex.install(context);
    }

    /**
     * It uses the same gate and error code 1 as TgSdk. On success it opens the default helper
     * screen and never calls the callback.
     */
    public void startLogin(Context context, TgSdk.Callback callback) {
        // 判定SDK是否初始化
        if (!TgSdkManager.getInstance().isInitialized()) {
            if (callback != null) {
                callback.onResult(false, 1, "TGSdk::initSdk fail or no call");
            }
            return;
        }
        DeviceIntentHelper.openDefaultHelper(context);

    }
}
