/*
 * Static helpers around Google sign-in: launching GoogleLoginActivity for a result, signing out
 * with a callback, and checking for a cached account. GoogleLoginActivity calls signOut before its
 * single retry.
 */
package com.brirolin.module.login.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.tg.appcommon.android.TgLogger;

public class GoogleLoginHelper {

    private static final String LOG_TAG = "GoogleLoginProxy";

    /**
     * Uses the same client options as GoogleLoginActivity. The listener is bound to the activity,
     * so it is dropped if the activity stops before sign-out completes.
     */
    public static void signOut(Activity context, Runnable onComplete) {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(context,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(context.getString(R.string.brirolin_third_login_google_client_id))
                        .build());
        signInClient.signOut()
                .addOnCompleteListener(context, task -> onSignOutComplete(onComplete, task));
    }

    /**
     * The caller gets RESULT_OK with "token", "name" and "id" extras, or RESULT_CANCELED.
     */
    public static void startLoginForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity,
                GoogleLoginActivity.class), requestCode);
    }

    /**
     * Runs the callback whether sign-out succeeded or failed; the task is not inspected.
     */
    private static void onSignOutComplete(Runnable onComplete, Task<Void> task) {
        TgLogger.debug(LOG_TAG, "onComplete ...");
        if (onComplete != null) {
            onComplete.run();

        }
    }

    /**
     * True for any cached account, even an expired one, unlike GoogleLoginActivity's check.
     */
    public static boolean isSignedIn(Context context) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        return account != null;
    }
}
