/*
 * Helpers for the Facebook login screen: startLoginActivity opens FacebookLoginActivity for a
 * result under the caller's request code. logout revokes the app's Facebook permissions and then
 * clears the local login state.
 */
package com.brirolin.module.login.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.tg.appcommon.android.TgLogger;

public class FacebookLoginProxy {
    
    private static final String TAG = "FacebookLoginProxy";

    public static void startLoginActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FacebookLoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Acts only when a token is current; otherwise nothing is sent and logoutListener is never
     * called. The listener runs from the Graph request callback after the token is cleared and
     * LoginManager is logged out, whatever the response was.
     */
    public static void logout(Activity activity, Runnable logoutListener) {
        if (com.facebook.AccessToken.getCurrentAccessToken() != null) {
            // 通过 DELETE /me/permissions/ 撤销授权，回调中清除本地登录状态后再通知调用方
            GraphRequest graphRequest = new GraphRequest(com.facebook.AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, graphResponse -> {
                TgLogger.infoWithProcess(TAG, "logout graphResponse = " + graphResponse);
                com.facebook.AccessToken.setCurrentAccessToken(null);

                LoginManager.getInstance().logOut();

                if (logoutListener != null) {
                    logoutListener.run();
                }
            });
            graphRequest.executeAsync();
            TgLogger.infoWithProcess(TAG, "logout request send !");
        }
    }

}
