/*
 * Sends the user to the login screen in several ways. gotoLogin pushes it onto the caller's task.
 * gotoLoginNewTask and gotoLauncher start it with NEW_TASK and CLEAR_TASK, so the existing back
 * stack is discarded. gotoLauncher first clears the stored password, user id, auto-login flag and
 * token. finishLoginActivity closes a running login screen through the activity registry in
 * AppContextHolder.
 */
package com.tg.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.TgLogger;
import com.tg.login.activity.LoginActivity;

public class LoginNavigator {
    public static void gotoLogin(Activity context){
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
    public static void gotoLoginNewTask(Context context){
        TgLogger.debug("TG#","context ==========" + context);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The activity is started from the application, not from the given context, which is why
        // FLAG_ACTIVITY_NEW_TASK is needed. The passed context is only logged.
        AppContextHolder.getApplication().startActivity(intent);
    }
    public static void gotoLauncher(Activity activity){

        // Before the login screen opens, the saved password is emptied, the user id is set to 0
        // and auto-login is turned off.
        PreferenceUtils.putStringAsync(activity, "pre_user_password","");
        PreferenceUtils.putIntAsync(activity,"pre_user_id",0);
        PreferenceUtils.putBooleanAsync(activity,"pre_auto_login_type",false);
        // The token is cleared both in the in-memory HTTP configuration and in preferences, and
        // the preference write goes through the application's base context.
        HttpConfigurations.getInstance().setUserToken("");
        PreferenceUtils.putStringAsync(AppContextHolder.getApplication().getBaseContext(),"pre_token","");

        TgLogger.debug("TG#","gotoLauncher");
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();

    }
    public static void finishLoginActivity(){
        // Activities are matched by simple class name, so this removes whatever is registered
        // under "LoginActivity".
        AppContextHolder.getInstance().removeActivityByName(LoginActivity.class.getSimpleName());
    }
}
