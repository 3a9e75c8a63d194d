/*
 * Opens the login screen for a result, and signs the user out off the calling thread. logout hands
 * doLogout to ThreadUtils.execute; doLogout builds an API client from the application context and
 * the channel id string resource, logs the logout response, blanks the stored token preference and
 * then runs the callback.
 */
package com.brirolin.module.login.line;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.appcommon.android.TgLogger;

public class LineLoginProxy {

    private static final String LOG_TAG = "LineLoginProxy";

    public static void startLineLogin(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LineLoginActivity.class), requestCode);
    }

    private static void doLogout(Activity activity, Runnable callback) {
        try {
            LineApiClient lineApiClient = new LineApiClientBuilder(activity.getApplicationContext(),
                    activity.getString(R.string.line_channel_id)).build();

            TgLogger.infoWithProcess(LOG_TAG, "[logout] response = " + lineApiClient.logout());
            PreferenceUtils.putStringAsync(activity, "THIRD_LOGIN_LINE_ID_TOKEN", "");
            // The callback runs on the thread ThreadUtils.execute uses, and only when nothing
            // above threw; on any throwable the catch only logs, so the callback is not run.
            callback.run();
        } catch (Throwable th) {
            TgLogger.infoWithProcess(LOG_TAG, "[logout] error : " + th.getMessage());
        }
    }

    public static void logout(Activity activity, Runnable callback) {
        ThreadUtils.execute(() -> doLogout(activity, callback));
    }
}
