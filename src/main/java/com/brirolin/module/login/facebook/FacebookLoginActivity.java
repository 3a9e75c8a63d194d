/*
 * Signs the user in with Facebook, exchanges the Facebook access token for a session from the
 * app's own backend, and returns the outcome to the caller through setResult. onCreate reuses a
 * still-valid current token. Otherwise it starts the Facebook login flow when the Facebook app is
 * installed, and cancels with a message when it is not. A successful Facebook login feeds
 * notifySuccess, which calls the backend login. A backend error code triggers one logout-and-retry
 * through FacebookLoginProxy before giving up. The loading dialog stays up and the back key is
 * swallowed throughout, so the activity ends only through its own finish calls.
 */
package com.brirolin.module.login.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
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
import tg.http.biz.BizApiProvider;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import api.ApiUrl;

import java.util.HashMap;
import java.util.List;

public class FacebookLoginActivity extends Activity {

    private static final String TAG = "FacebookLoginActivityTAG";

    private static final int LOGIN_REQUEST_CODE = 1;

    /**
     * Holds the callback registration for the current login attempt; it is replaced on each retry
     * and unregistered in onDestroy.
     */
    private CallbackManager callbackManager;

    private LoadingDialog loadingDialog;

    /**
     * Counts backend retries; showErrorCode allows one, so a second error code finishes the
     * activity.
     */
    private int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setTransparentStatusBar(this);
        setContentView(R.layout.brirolin_activity_facebook_login);

        // Shown before any branch so the screen stays covered while the token check or the network
        // login runs.
        showLoading();

        TgLogger.infoWithProcess(TAG, "onCreate: ");

        // 如果已经登录过，直接使用当前有效的 AccessToken
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();
        // An unexpired token skips the Facebook UI entirely and goes straight to the backend
        // login.
        if (accessToken != null && !accessToken.isExpired()) {
            // has login before
            TgLogger.infoWithProcess(TAG, "onCreate: login success before !");
            notifySuccess(accessToken, profile);
            return;
        }

        // Without the Facebook app the caller receives RESULT_CANCELED with the localized canceled
        // text under "msg". The toast is shown after finish because finish only schedules the
        // close.
        if (!isFacebookInstalled()) {
            TgLogger.infoWithProcess(TAG, "onCreate: facebook apk not installed");
            Intent intent = new Intent();
            intent.putExtra("msg", getResources().getString(R.string.login_been_canceled));
            setResult(RESULT_CANCELED, intent);
            finish();

            ToastUtils.showToastResOnUi(R.string.facebook_app_not_installed);

        } else {
            startFacebookLogin();
        }

    }

    /**
     * Unregisters any earlier callback first, so a retry does not leave two callbacks receiving
     * the same login result. It then registers a new one and launches the login; the result comes
     * back through onActivityResult.
     */
    private void startFacebookLogin() {
        if (callbackManager != null) {
            LoginManager.getInstance().unregisterCallback(callbackManager);
            TgLogger.infoWithProcess(TAG, "startNewFacebookLogin: unregister pre callback ");
        }

        callbackManager = CallbackManager.Factory.create();
        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        TgLogger.infoWithProcess(TAG, "onSuccess: loginResult = " + loginResult);

                        AccessToken accessToken = loginResult.getAccessToken();
                        // A missing or expired token falls through with no result set, leaving the
                        // activity open behind the loading dialog.
                        if (accessToken != null && !accessToken.isExpired()) {
                            notifySuccess(accessToken, Profile.getCurrentProfile());
                        }
                    }

                    @Override
                    public void onCancel() {
                        TgLogger.infoWithProcess(TAG, "onCancel");

                        Intent intent = new Intent();
                        intent.putExtra("msg", FacebookLoginActivity.this.getResources().getString(R.string.login_been_canceled));
                        FacebookLoginActivity.this.setResult(RESULT_CANCELED, intent);

                        finish();

                        ToastUtils.showToastTextOnUi("login been canceled");
                    }

                    @Override
                    public void onError(@NonNull FacebookException exception) {
                        TgLogger.infoWithProcess(TAG, "onError: " + exception.getMessage());
                        TgLogger.infoWithProcess(TAG, "onError: stack " + Log.getStackTraceString(exception));
                        ToastUtils.showToastTextOnUi("[FaceBook Error] " + exception.getMessage());

                        // Mirrors the cancel path, but passes the exception message under "msg"
                        // instead of the localized text.
                        Intent intent = new Intent();
                        intent.putExtra("msg", exception.getMessage());
                        FacebookLoginActivity.this.setResult(RESULT_CANCELED, intent);
                        ToastUtils.showToastTextOnUi(exception.getMessage());

                        finish();
                    }
                });

        LoginManager.getInstance().logInWithReadPermissions(this, null);

        TgLogger.infoWithProcess(TAG, "startNewFacebookLogin: start a new login ... ");
    }

    /**
     * Builds the backend login request from the Facebook token. Username, password, channel id and
     * code are sent empty, channel is "facebook", identity_token carries the token and
     * country_code comes from the device locale. The display name falls back to "Facebook User"
     * when no profile is cached. The token is logged only as "***" or "empty", and the map only by
     * its keys.
     */
    private void notifySuccess(AccessToken accessToken, Profile profile) {
        TgLogger.infoWithProcess(TAG, "[notifySuccess] accessToken = " + accessToken);
        TgLogger.infoWithProcess(TAG, "[notifySuccess] accessToken.getToken = " + (TextUtils.isEmpty(accessToken.getToken()) ? "empty" : "***"));
        TgLogger.infoWithProcess(TAG, "[notifySuccess] profile = " + profile);

        HashMap<String, String> loginMap = new HashMap<>();
        String userName = profile != null ? profile.getName() : "Facebook User";
        loginMap.put("username", "");
        loginMap.put("pwd", "");
        loginMap.put("channel_id", "");
        loginMap.put("channel", "facebook");
        loginMap.put("code", "");
        loginMap.put("identity_token", accessToken.getToken());

        String countryCode = LocaleUtil.getCountry(FacebookLoginActivity.this);
        loginMap.put("country_code", countryCode);

        TgLogger.infoWithProcess(TAG, "loginWithTG: loginMap = " + loginMap.keySet());

        TgLogger.infoWithProcess(TAG, "loginWithTG: ApiUrl.TG_HOST = " + ApiUrl.host);

        // The request runs on the io scheduler and its callbacks are delivered on the Android main
        // thread.
        BizApiProvider
                .getApi()
                .login(loginMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<LoginBean>() {

                    // Returns token, name and backend id to the caller with RESULT_OK. finish only
                    // schedules the close, so the saves and openMain below still run with this
                    // activity as their context.
                    private void handleLoginSuccess(LoginBean data, String nickName) {
                        String token = data.getToken();
                        TgLogger.infoWithProcess(TAG, "loginWithTG: onSuccess token = " + (TextUtils.isEmpty(token) ? "empty" : "***"));

                        Intent intent = new Intent();
                        intent.putExtra("token", token);
                        intent.putExtra("name", nickName);
                        intent.putExtra("id", data.getId());
                        setResult(RESULT_OK, intent);
                        finish();

                        // 协议已经同意过了(不需要弹出协议对话框了)
                        PreferenceUtils.putBooleanAsync(FacebookLoginActivity.this, "pre_protocol_agree", true);
                        // 保存登录信息
                        LoginHelper.saveUserInfo(data, nickName, "", false);
                        LoginHelper.saveLoginChannel("LOGIN_CHANNEL_FACEBOOK");
                        ModuleProvider.getCarModule().openMain(FacebookLoginActivity.this);
                    }

                    @Override
                    protected void onData(LoginBean data) {
                        TgLogger.infoWithProcess(TAG, "loginWithTG: onSuccess: " + data);
                        // Posted as a new main-looper message, so handleLoginSuccess runs after
                        // the current callback has returned.
                        new Handler(Looper.getMainLooper()).post(() ->
                                handleLoginSuccess(data, userName)
                        );
                    }

                    @Override
                    public void onError(Throwable e) {
                        TgLogger.infoWithProcess(TAG, "loginWithTG: onError: " + Log.getStackTraceString(e));
                        ToastUtils.showToastTextOnUi("[TG-ERROR] " + e.getMessage());
                        finish();
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        TgLogger.infoWithProcess(TAG, "loginWithTG: onResponseError: errorCode = " + errorCode + " , errorInfo = " + errorInfo);

                        // Only the first error code retries: it revokes the Facebook session
                        // through FacebookLoginProxy.logout and starts a fresh Facebook login in
                        // its completion callback. Any later error code toasts the code and info
                        // and then finishes. If no Facebook token is current, logout sends nothing
                        // and the retry never starts.
                        if (retryCount < 1) {
                            retryCount++;
                            TgLogger.infoWithProcess(TAG, "loginWithTG: onResponseError: retry ... ");

                            FacebookLoginProxy.logout(FacebookLoginActivity.this, new Runnable() {
                                @Override
                                public void run() {
                                    TgLogger.infoWithProcess(TAG, "loginWithTG: onResponseError: start new login ");
                                    startFacebookLogin();
                                }
                            });

                        } else {
                            ToastUtils.showToastTextOnUi("[TG-ERROR] " + errorCode + " , " + errorInfo);
                            finish();
                        }

                    }

                    @Override
                    protected void showError(String errorMsg) {
                        TgLogger.infoWithProcess(TAG, "loginWithTG: onOtherError: " + errorMsg);
                        ToastUtils.showToastTextOnUi("[TG-ERROR] " + errorMsg);
                        finish();
                    }

                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TgLogger.infoWithProcess(TAG, "[onActivityResult]");
        // Forwarding the result to callbackManager is what delivers the onSuccess, onCancel or
        // onError callbacks registered in startFacebookLogin.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        TgLogger.infoWithProcess(TAG, "[onDestroy]");
        super.onDestroy();

        // The dialog is dismissed so its window does not outlive the activity. The callback is
        // unregistered so the LoginManager singleton stops routing results to it.
        dismissLoading();

        if (callbackManager != null) {
            LoginManager.getInstance().unregisterCallback(callbackManager);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed so the user cannot leave mid-login.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            TgLogger.infoWithProcess(TAG, "ignore KEYCODE_BACK");
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The dialog is created once and reused on later calls; it is shown only while the activity is
     * still alive.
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

    /**
     * Scans every installed package for the Facebook app's package name. A null PackageManager or
     * any exception while listing counts as not installed.
     */
    public boolean isFacebookInstalled() {
        PackageManager packageManager = getPackageManager();
        if (packageManager == null) {
            return false;
        }

        try {
            List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
            if (packageInfoList != null) {
                for (PackageInfo info : packageInfoList) {
                    if (TextUtils.equals("com.facebook.katana", info.packageName)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            TgLogger.infoWithProcess(TAG, "checkFbInstalled: e = " + e);
        }
        return false;
    }

    /**
     * Cancels a showing dialog but keeps the reference, so a later showLoading reuses the same
     * dialog.
     */
    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

}
