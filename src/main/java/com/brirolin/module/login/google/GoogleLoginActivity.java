/*
 * Signs the user in with a Google account and trades its ID token for a backend login, then
 * returns the result to the caller. onCreate either reuses a cached, unexpired account or, once
 * Play services are confirmed, opens the Google sign-in screen, whose reply arrives in
 * onActivityResult. Both paths reach loginWithTG. It posts the token to the backend on an io
 * thread and handles the reply on the main thread. A backend error code triggers one sign-out and
 * fresh sign-in, counted by retryCount. Success returns the token, name and id and opens the main
 * screen, and other failures finish the activity.
 */
package com.brirolin.module.login.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import app.loading.LoadingDialog;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.data.http.entity.LoginBean;
import com.tg.loginex.helper.LoginHelper;

import java.util.HashMap;

import tg.http.biz.BizApiProvider;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The back key is swallowed and the loading dialog cannot be cancelled, so the activity closes
 * only through one of its own finish() calls.
 */
public class GoogleLoginActivity extends Activity {

    /**
     * Request code that links the launch in startNewGoogleLogin to the check in onActivityResult;
     * replies carrying any other code are ignored there.
     */
    private static final int REQUEST_SIGN_IN = 1988;

    private static final String LOG_TAG = "GoogleLoginActivityTAG";

    private LoadingDialog loadingDialog;

    /**
     * Counts retries after a backend error code. With MAX_RETRY_COUNT at 1, each activity instance
     * does at most one sign-out and fresh sign-in before giving up.
     */
    private int retryCount = 0;

    private static final int MAX_RETRY_COUNT = 1;

    /**
     * Builds a client that asks for an ID token for the configured client id, which loginWithTG
     * later sends as identity_token; GoogleLoginHelper.signOut rebuilds the same options. The
     * result comes back later through onActivityResult with REQUEST_SIGN_IN.
     */
    private void startNewGoogleLogin() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.brirolin_third_login_google_client_id))
                        .build());

        startActivityForResult(signInClient.getSignInIntent(), REQUEST_SIGN_IN);
        TgLogger.debug(LOG_TAG, "startNewGoogleLogin: start a new login ...");
    }

    /**
     * Sends the account's ID token to the backend with the fixed "google" channel and the device
     * country; the other credential fields go as empty strings. A null account only shows a toast
     * and returns, so the activity stays open behind the loading dialog.
     */
    private void loginWithTG(GoogleSignInAccount account) {
        if (account == null) {
            TgLogger.debug(LOG_TAG, "loginWithTG: account is null");
            ToastUtils.showToastTextOnUi("account is null");
            return;
        }
        HashMap<String, String> loginMap = new HashMap<>();

        loginMap.put("username", "");
        loginMap.put("pwd", "");
        loginMap.put("channel_id", "");

        loginMap.put("channel", "google");
        loginMap.put("code", "");
        loginMap.put("identity_token", account.getIdToken());
        loginMap.put("access_token", "");
        loginMap.put("country_code", LocaleUtil.getCountry(this));

        // Fallback used for the stored user info; an account with an empty display name is saved
        // as "Google User".
        String name = TextUtils.isEmpty(account.getDisplayName()) ? "Google User" : account.getDisplayName();

        // only the keys are logged, the map carries the identity token
        TgLogger.debug(LOG_TAG, "loginWithTG: loginMap keys = " + loginMap.keySet());
        BizApiProvider.getApi().loginWithGoogle(loginMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<LoginBean>() {
                    @Override
                    protected void onData(LoginBean loginBean) {
                        TgLogger.debug(LOG_TAG, "loginWithTG: onSuccess: " + loginBean);
                        // handleLoginSuccess runs as a later main-looper message, after onData has
                        // returned.
                        new Handler(Looper.getMainLooper()).post(() -> handleLoginSuccess(loginBean, account, name));
                    }

                    // setResult comes before finish() so the caller receives RESULT_OK with the
                    // extras. finish() only schedules teardown, so the preference write, the saved
                    // user info and opening the main screen still run afterwards. The "name" extra
                    // takes the account's display name as is, while saveUserInfo gets the fallback
                    // name.
                    private void handleLoginSuccess(LoginBean loginBean, GoogleSignInAccount account, String name) {
                        String token = loginBean.getToken();
                        Intent intent = new Intent();
                        intent.putExtra("token", token);
                        intent.putExtra("name", account.getDisplayName());
                        intent.putExtra("id", loginBean.getId());


                        setResult(RESULT_OK, intent);
                        finish();

                        PreferenceUtils.putBooleanAsync(GoogleLoginActivity.this, "pre_protocol_agree", true);

                        LoginHelper.saveUserInfo(loginBean, name, "", false);
                        LoginHelper.saveLoginChannel("LOGIN_CHANNEL_GOOGLE");
                        ModuleProvider.getCarModule().openMain(GoogleLoginActivity.this);
                    }


                    // Thrown failures finish without setResult, so the caller gets the default
                    // RESULT_CANCELED and no "msg" extra; showError below ends the same way.
                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToastTextOnUi("[TG-ERROR] " + e.getMessage());
                        TgLogger.debug(LOG_TAG, "loginWithTG: onError: " + Log.getStackTraceString(e));
                        finish();
                    }

                    @Override
                    protected void showError(String reason) {
                        TgLogger.debug(LOG_TAG, "loginWithTG: onOtherError: " + reason);
                        ToastUtils.showToastTextOnUi("[TG-ERROR] " + reason);
                        finish();
                    }


                    // Backend error codes get one retry. With retryCount 0, the first error signs
                    // out and calls startNewGoogleLogin once sign-out completes, and retryCount
                    // becomes 1. A second error in the same activity finds 1 < 1 false, so it
                    // shows the code and message and finishes.
                    @Override
                    protected void showErrorCode(int code, String message) {
                        TgLogger.debug(LOG_TAG, "loginWithTG: onResponseError: errorCode = " + code + " , errorInfo = " + message);

                        if (retryCount < MAX_RETRY_COUNT) {
                            retryCount++;
                            TgLogger.debug(LOG_TAG, "loginWithTG: onResponseError: retry ... ");

                            GoogleLoginHelper.signOut(GoogleLoginActivity.this, new Runnable() {
                                @Override
                                public void run() {

                                    TgLogger.debug(LOG_TAG, "loginWithTG: onResponseError: start new login ");

                                    startNewGoogleLogin();
                                }
                            });
                        } else {
                            ToastUtils.showToastTextOnUi("[TG-ERROR] " + code + " , " + message);
                            finish();
                        }

                    }
                });
    }


    /**
     * Only non-null accounts go on to the backend login; a null one is logged and nothing else
     * happens.
     */
    private void notifySuccess(GoogleSignInAccount account) {
        TgLogger.debug(LOG_TAG, "[notifySuccess] account = " + account);
        if (account != null) {
            loginWithTG(account);
        }
    }

    /**
     * Handles only REQUEST_SIGN_IN replies. getResult throws ApiException when sign-in failed or
     * was cancelled, which ends with RESULT_CANCELED and the exception message as "msg". A null or
     * expired account ends the same way with a fixed message, and a usable account goes on to the
     * backend login.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TgLogger.debug(LOG_TAG, "[onActivityResult]");
        if (requestCode == REQUEST_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account == null || account.isExpired()) {
                    TgLogger.debug(LOG_TAG, "[onActivityResult] account null or expired");
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("msg", "account null or expired");
                    ToastUtils.showToastTextOnUi("[Google Error] account null or expired");
                    setResult(RESULT_CANCELED, resultIntent);
                    finish();
                    return;
                }
                TgLogger.debug(LOG_TAG, "[onActivityResult] account.getId() : " + account.getId());
                TgLogger.debug(LOG_TAG, "[onActivityResult] account.getEmail() : " + account.getEmail());
                TgLogger.debug(LOG_TAG, "[onActivityResult] account.getDisplayName() : " + account.getDisplayName());

                notifySuccess(account);
            } catch (ApiException e) {
                TgLogger.debug(LOG_TAG, "[onActivityResult] error status : " + e.getStatusMessage());
                TgLogger.debug(LOG_TAG, "[onActivityResult] error msg : " + e.getMessage());
                TgLogger.debug(LOG_TAG, "[onActivityResult] error detail : " + Log.getStackTraceString(e));
                ToastUtils.showToastTextOnUi("[Google Error] " + e.getMessage());
                Intent resultIntent = new Intent();
                resultIntent.putExtra("msg", e.getMessage());
                setResult(RESULT_CANCELED, resultIntent);
                finish();
            }
        }
    }

    /**
     * The loading dialog is shown first and stays up for the whole flow. A cached account that is
     * present and unexpired skips the sign-in screen and goes straight to the backend login.
     * Otherwise Google Play services must report SUCCESS before sign-in is launched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_google_login);
        showLoading();

        TgLogger.debug(LOG_TAG, "onCreate: ");

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        if ((account == null || account.isExpired())) {
            //检查 Google Play 服务是否可用
            boolean googleServiceCheckSuccess = GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;

            // Without Play services the activity cancels with the localized cancel message; the
            // toast still shows because finish() only schedules teardown.
            if (!googleServiceCheckSuccess) {
                TgLogger.debug(LOG_TAG, "onCreate: no google service found");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("msg", getResources().getString(R.string.login_been_canceled));
                setResult(RESULT_CANCELED, resultIntent);
                finish();
                ToastUtils.showToastResOnUi(R.string.google_app_not_installed);
                return;
            }
            startNewGoogleLogin();
        } else {
            TgLogger.debug(LOG_TAG, "onCreate: login success before !");
            notifySuccess(account);
        }
    }


    /**
     * The loading dialog is dismissed here so it does not outlive the destroyed activity window.
     */
    @Override
    protected void onDestroy() {
        TgLogger.debug(LOG_TAG, "[onDestroy]");
        super.onDestroy();

        dismissLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TgLogger.debug(LOG_TAG, "ignore KEYCODE_BACK");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * The dialog is created once and reused. Showing it is skipped while the activity is finishing
     * or destroyed, since there is no live window to attach it to.
     */
    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessageRes(com.module.commonui.R.string.loging);
            loadingDialog.setCancelable(false);
        }
        if (!isFinishing() && !isDestroyed()) {
            loadingDialog.show();
        }
    }

}
