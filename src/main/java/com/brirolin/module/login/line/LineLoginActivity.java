/*
 * Signs the user in with LINE and trades the LINE ID token for a backend login, then returns the
 * result to the caller. onCreate refreshes any saved LINE access token. If more than a day is left
 * on it, checkExistingLogin reuses the ID token stored in preferences; otherwise startNewLineLogin
 * opens the LINE login screen, whose reply arrives in onActivityResult. Both paths end in
 * notifySuccess, which posts the token to the backend and, on success, stores the ID token for the
 * next launch. A backend error code triggers one logout and fresh login, and other failures finish
 * the activity.
 */
package com.brirolin.module.login.line;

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

import app.loading.LoadingDialog;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.data.http.entity.LoginBean;
import com.tg.loginex.helper.LoginHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import tg.http.biz.BizApiProvider;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.linecorp.linesdk.api.LineApiClient;

/**
 * The preference THIRD_LOGIN_LINE_ID_TOKEN is state shared between launches: every fresh login
 * clears it, every backend success writes it, and checkExistingLogin reads it to decide whether to
 * skip the LINE screen.
 */
public class LineLoginActivity extends Activity {

    /**
     * Request code checked in onActivityResult; a reply with any other code is ignored there.
     */
    private static final int REQUEST_CODE_LINE_LOGIN = 5566;

    private static final String LOG_TAG = "LineLoginActivityTAG";

    private LoadingDialog loadingDialog;

    private int retryCount = 0;

    /**
     * 86,400,000 ms. A refreshed token with 3 days left (259,200,000 ms) passes the check in
     * onCreate and logs "3 day". One with 20 hours left fails the check and forces a new login.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;
    private static final int MAX_RETRY_COUNT = 1;


    /**
     * Clearing the stored ID token first means a later launch finds it empty and starts a new
     * login, until handleLoginSuccess writes a new one. The LINE app must be installed, or the
     * activity cancels with the localized cancel message. Any exception while building or
     * launching the login intent ends through finishWithError.
     */
    private void startNewLineLogin() {
        PreferenceUtils.putStringAsync(this, "THIRD_LOGIN_LINE_ID_TOKEN", "");

        if (!isLineInstalled()) {
            TgLogger.debug(LOG_TAG, "onCreate: line apk not installed");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("msg", getResources().getString(R.string.login_been_canceled));
            setResult(RESULT_CANCELED, resultIntent);
            finish();
            ToastUtils.showToastResOnUi(R.string.line_app_not_installed);
            return;
        }

        try {
            Intent loginIntent = LineLoginApi.getLoginIntent(this, getString(R.string.line_channel_id),
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(
                                    Scope.PROFILE,
                                    Scope.OPENID_CONNECT,
                                    Scope.OC_EMAIL))
                            .build());
            startActivityForResult(loginIntent, REQUEST_CODE_LINE_LOGIN);
            TgLogger.debug(LOG_TAG, "startNewFacebookLogin: start a new login ... ");
        } catch (Throwable throwable) {
            TgLogger.debug(LOG_TAG, "startNewFacebookLogin: ERROR start a new login  = " + throwable.getMessage());
            finishWithError("[LINE] " + throwable.getMessage());
        }
    }

    /**
     * Sets RESULT_CANCELED with the message as "msg" before finish() so the caller receives it. It
     * then shows the same text as a toast, which still runs because finish() only schedules
     * teardown.
     */
    private void finishWithError(String msg) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("msg", msg);
        setResult(RESULT_CANCELED, resultIntent);
        finish();
        ToastUtils.showToastTextOnUi(msg);
    }

    /**
     * Called from onCreate through ThreadUtils.execute. The profile is optional: a failed or
     * throwing getProfile leaves it null, and notifySuccess then uses "LINE User". Only the stored
     * ID token decides whether the LINE screen is skipped. Both outcomes are posted with
     * runOnUiThreadDelayed and zero delay instead of running here.
     */
    private void checkExistingLogin(LineApiClient lineApi) {
        LineProfile lineProfile = null;
        try {
            LineApiResponse<LineProfile> lineProfileLineApiResponse = lineApi.getProfile();
            TgLogger.debug(LOG_TAG, "onCreate: lineProfileLineApiResponse = " + lineProfileLineApiResponse);

            if (lineProfileLineApiResponse != null && lineProfileLineApiResponse.isSuccess()) {
                lineProfile = lineProfileLineApiResponse.getResponseData();
            }
        } catch (Throwable throwable) {
            TgLogger.debug(LOG_TAG, "onCreate: ERROR try to get profile = " + throwable);
        }

        TgLogger.debug(LOG_TAG, "onCreate: final profile = " + lineProfile);

        String idToken = PreferenceUtils.getString(this, "THIRD_LOGIN_LINE_ID_TOKEN", "");

        if (!TextUtils.isEmpty(idToken)) {
            TgLogger.debug(LOG_TAG, "onCreate: login success before , idToken found");
            LineProfile finalLineProfile = lineProfile;
            ThreadUtils.runOnUiThreadDelayed(() -> LineLoginActivity.this.notifyLoginSuccess(idToken, finalLineProfile), 0);
        } else {
            TgLogger.debug(LOG_TAG, "onCreate: empty idToken , start a new login !");
            ThreadUtils.runOnUiThreadDelayed(LineLoginActivity.this::startNewLogin, 0);
        }
    }

    private void notifyLoginSuccess(String idToken, LineProfile finalLineProfile) {
        notifySuccess(idToken, finalLineProfile);
    }


    private void startNewLogin() {
        startNewLineLogin();
    }


    /**
     * Builds the backend request from the raw ID token with the "line" channel and the device
     * country; unlike the Google flow, there is no access_token key. The name comes from the
     * profile when one is present, else "LINE User".
     */
    private void notifySuccess(String idToken, LineProfile lineProfile) {

        TgLogger.debug(LOG_TAG, "[notifySuccess] idToken received");
        TgLogger.debug(LOG_TAG, "[notifySuccess] lineProfile = " + lineProfile);


        HashMap<String, String> loginMap = new HashMap<>();
        String name = lineProfile != null ? lineProfile.getDisplayName() : "LINE User";
        loginMap.put("username", "");
        loginMap.put("pwd", "");
        loginMap.put("channel_id", "");
        loginMap.put("channel", "line");
        loginMap.put("code", "");
        loginMap.put("identity_token", idToken);
        loginMap.put("country_code", LocaleUtil.getCountry(this));

        // only the keys are logged, the map carries the identity token
        TgLogger.debug(LOG_TAG, "loginWithTG: loginMap keys = " + loginMap.keySet());

        String finalName = name;
        BizApiProvider.getApi().loginWithLine(loginMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<LoginBean>() {
                    @Override
                    protected void onData(LoginBean loginBean) {
                        TgLogger.debug(LOG_TAG, "loginWithTG: onSuccess: " + loginBean);
                        // handleLoginSuccess runs as a later main-looper message, after onData has
                        // returned.
                        new Handler(Looper.getMainLooper()).post(() -> handleLoginSuccess(loginBean, finalName, idToken));
                    }

                    // setResult comes before finish(), and the remaining lines still run because
                    // finish() only schedules teardown. The ID token stored here is what
                    // checkExistingLogin reuses on the next launch, provided the refreshed access
                    // token then has more than a day left.
                    private void handleLoginSuccess(LoginBean loginBean, String finalName, String idToken) {
                        String token = loginBean.getToken();
                        TgLogger.debug(LOG_TAG, "loginWithTG: onSuccess token received");

                        Intent intent = new Intent();
                        intent.putExtra("token", token);
                        intent.putExtra("name", finalName);
                        intent.putExtra("id", loginBean.getId());

                        setResult(RESULT_OK, intent);
                        finish();


                        PreferenceUtils.putStringAsync(LineLoginActivity.this, "THIRD_LOGIN_LINE_ID_TOKEN", idToken);
                        PreferenceUtils.putBooleanAsync(LineLoginActivity.this, "pre_protocol_agree", true);

                        LoginHelper.saveUserInfo(loginBean, finalName, "", false);
                        LoginHelper.saveLoginChannel("LOGIN_CHANNEL_LINE");
                        ModuleProvider.getCarModule().openMain(LineLoginActivity.this);
                    }


                    // Thrown failures finish without setResult, so the caller gets the default
                    // RESULT_CANCELED and no "msg" extra; showError below ends the same way.
                    @Override
                    public void onError(Throwable e) {
                        TgLogger.debug(LOG_TAG, "loginWithTG: onError: " + Log.getStackTraceString(e));
                        ToastUtils.showToastTextOnUi("[TG-ERROR] " + e.getMessage());
                        finish();
                    }

                    @Override
                    protected void showError(String reason) {
                        TgLogger.debug(LOG_TAG, "loginWithTG: onOtherError: " + reason);
                        ToastUtils.showToastTextOnUi("[TG-ERROR] " + reason);
                        finish();
                    }


                    // With retryCount 0, the first error code logs out of LINE and calls
                    // startNewLineLogin, which clears the stored ID token and checks again that
                    // LINE is installed. retryCount is then 1, so a second error shows the code
                    // and message and finishes.
                    @Override
                    protected void showErrorCode(int code, String message) {
                        TgLogger.debug(LOG_TAG, "loginWithTG: onResponseError: errorCode = " + code + " , errorInfo = " + message);

                        if (retryCount < MAX_RETRY_COUNT) {
                            retryCount++;
                            TgLogger.debug(LOG_TAG, "loginWithTG: onResponseError: retry ... ");

                            LineLoginProxy.logout(LineLoginActivity.this, new Runnable() {
                                @Override
                                public void run() {

                                    TgLogger.debug(LOG_TAG, "loginWithTG: onResponseError: start new login ");

                                    startNewLineLogin();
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
     * A reply with another request code only logs and returns, leaving the activity open. SUCCESS
     * needs both an ID token and a credential, and then sends the raw token string on. Cancel and
     * authentication agent errors count as a user cancel with the localized message. Any other
     * response code shows its error data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TgLogger.debug(LOG_TAG, "[onActivityResult]");
        if (requestCode != REQUEST_CODE_LINE_LOGIN) {
            TgLogger.error(LOG_TAG, "[onActivityResult] not same request code");
            return;
        }
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        TgLogger.error(LOG_TAG, "[onActivityResult] result = " + result);
        if (result == null) {
            finishWithError("[LINE] Failed: empty activity result");
            return;
        }

        TgLogger.error(LOG_TAG, "[onActivityResult] result.getResponseCode() = " + result.getResponseCode());

        switch (result.getResponseCode()) {

            case SUCCESS:
                if (result.getLineIdToken() == null || result.getLineCredential() == null) {
                    finishWithError("[LINE] Failed: empty id token");
                    break;
                }

                TgLogger.debug(LOG_TAG, "[LINE] get id token success");
                TgLogger.debug(LOG_TAG, "[LINE] get access token success");
                LineProfile lineProfile = result.getLineProfile();
                notifySuccess(result.getLineIdToken().getRawString(), lineProfile);
                break;

            case CANCEL:
            case AUTHENTICATION_AGENT_ERROR:
                finishWithError(getResources().getString(R.string.login_been_canceled));

                break;

            default:
                TgLogger.error(LOG_TAG, "[onActivityResult] Login FAILED!");
                TgLogger.error(LOG_TAG, "[onActivityResult] " + result.getErrorData());
                finishWithError("[LINE] Failed: " + result.getErrorData());
                break;
        }
    }

    /**
     * Shows the loading dialog for the whole flow, then tries to refresh the saved LINE access
     * token. Only a token with more than ONE_DAY_MILLIS left hands off to checkExistingLogin and
     * returns. A null token, a shorter one or any exception falls through to a new LINE login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparentStatusBar(this);
        setContentView(R.layout.brirolin_activity_line_login);
        showLoading();

        TgLogger.debug(LOG_TAG, "onCreate: ");
        try {
            LineApiClient lineApi = new LineApiClientBuilder(getApplicationContext(), getString(R.string.line_channel_id)).build();
            LineAccessToken lineAccessToken = lineApi.refreshAccessToken().getResponseData();
            if (lineAccessToken != null) {
                TgLogger.debug(LOG_TAG, "onCreate: login success before , expires after " + lineAccessToken.getExpiresInMillis() / ONE_DAY_MILLIS + " day");
                TgLogger.debug(LOG_TAG, "onCreate: login success before , accessToken found");
            }
            if (lineAccessToken != null && lineAccessToken.getExpiresInMillis() > ONE_DAY_MILLIS) {
                TgLogger.debug(LOG_TAG, "onCreate: try to get profile ...");

                ThreadUtils.execute(() -> LineLoginActivity.this.checkExistingLogin(lineApi));
                return;
            }
        } catch (Throwable throwable) {
            TgLogger.debug(LOG_TAG, "onCreate: failed to get pre token : " + throwable.getMessage());
        }

        startNewLineLogin();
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

    /**
     * Swallows the back key so the flow cannot be left midway; other keys get the default
     * handling.
     */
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
     * The dialog is created once, cannot be cancelled, and is not shown while the activity is
     * finishing or destroyed.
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
     * 判断Line是不是安装
     */
    public boolean isLineInstalled() {
        // Scans every installed package for LINE's exact package name. A missing package manager,
        // a null list or any exception counts as not installed.
        PackageManager packageManager = getPackageManager();
        if (packageManager == null) {
            return false;
        }

        try {
            List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
            if (packageInfoList != null) {
                for (PackageInfo info : packageInfoList) {
                    if (TextUtils.equals("jp.naver.line.android", info.packageName)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            TgLogger.debug(LOG_TAG, "checkLineInstalled: e = " + e);
        }

        return false;
    }


}
