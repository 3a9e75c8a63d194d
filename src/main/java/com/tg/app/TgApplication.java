/*
 * Starts the app: multidex is installed in attachBaseContext, before onCreate, and onCreate then
 * initialises the SDK with a callback that logs each SDK message with its type and process.
 */
package com.tg.app;

import android.app.Application;
import android.content.Context;

import com.tg.appcommon.android.TgLogger;

/**
 * The app's start: multidex first, then the SDK init that sets up every module.
 */
public class TgApplication extends Application {

    private static final String TAG = "TgApplication";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done here rather than in onCreate, because attachBaseContext runs first.
        TgSdkManager.getInstance().installMultiDex(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TgSdkManager.getInstance().init(this, TgApplication::onSdkMessage, false);
    }

    private static void onSdkMessage(int type, String msg) {
        TgLogger.infoWithProcess(TAG, "[onMessage] type = " + type + ", msg = " + msg);
    }
}
