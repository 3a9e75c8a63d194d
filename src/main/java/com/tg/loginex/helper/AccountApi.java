/*
 * Static wrappers for account endpoints: code verification, registration, password reset, change
 * and check, and sending captchas. Each method builds a string form map, sends it through
 * BizApiProvider on the io scheduler, and observes on the main thread. ClientObserver hooks are
 * forwarded to the caller's LoginCallback: onData to onSuccess, showErrorCode to onError, and
 * onFinish to onFinish. When an area code is sent, it comes from the
 * "LAST_SELECTED_COUNTRY_PHONE_CODE" preference with "1" as the default. Only changePassword has a
 * side effect beyond the callback: it stores the new password.
 */
package com.tg.loginex.helper;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.AccountValidator;
import com.tg.data.http.entity.EmptyBean;
import com.tg.data.http.entity.SetPasswordBean;
import com.tg.data.http.entity.VerifyCodeBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import tg.http.biz.BizApiProvider;

public class AccountApi {
    public static void verifyCode(String username,
                                   String captcha,
                                   String scene,
                                   @NonNull LoginHelper.LoginCallback<String> callback) {
        // scene goes into buildParams' second slot under the key "scene". For example,
        // ("13800000000", "1234", "reset") gives {username, scene=reset, captcha=1234}.
        HashMap<String, String> loginMap = buildParams(username, scene, captcha, "scene");
        // Unlike register and requestCode, verifyCode adds the area code even when the username is
        // not a mobile number.
        loginMap.put("area_code", PreferenceUtils.getString(AppContextHolder.getAppContext(), "LAST_SELECTED_COUNTRY_PHONE_CODE", "1"));
        BizApiProvider.getApi().verifyCaptcha(loginMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<String>() {
                    // All of these hooks run on the main thread because of observeOn, so the
                    // callback may touch views.
                    @Override
                    protected void onData(String bean) {
                        callback.onSuccess(bean);
                    }

                    @Override
                    protected void onFinish() {
                        callback.onFinish();
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        callback.onError(errorCode, errorInfo);
                    }
                });
    }

    private static HashMap<String, String> buildParams(String username, String password, String captcha, String key) {
        HashMap<String, String> loginMap = new HashMap<>();
        loginMap.put("username", username);
        loginMap.put(key, password);
        loginMap.put("captcha", captcha);
        return loginMap;
    }

    public static void resetPassword(String username,
                                     String password,
                                     String captcha,
                                     @NonNull LoginHelper.LoginCallback<SetPasswordBean> callback) {
        // The password is sent as "pwd" along with the captcha. The area code is always added
        // here.
        HashMap<String, String> loginMap = buildParams(username, password, captcha, "pwd");
        loginMap.put("area_code", PreferenceUtils.getString(AppContextHolder.getAppContext(), "LAST_SELECTED_COUNTRY_PHONE_CODE", "1"));
        // The reset goes to the forgetPassword endpoint, and the server's SetPasswordBean is
        // handed straight to onSuccess.
        BizApiProvider.getApi().forgetPassword(loginMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<SetPasswordBean>() {
                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    protected void onData(SetPasswordBean bean) {
                        callback.onSuccess(bean);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        callback.onError(errorCode, errorInfo);
                    }
                });
    }

    public static void register(String username,
                                String password,
                                String captcha,
                                @NonNull LoginHelper.LoginCallback<SetPasswordBean> callback) {
        HashMap<String, String> loginMap = buildParams(username, password, captcha, "pwd");
        // Usernames that fail AccountValidator.isMobile, such as e-mail accounts, are registered
        // without an area code.
        if (AccountValidator.isMobile(username))
            loginMap.put("area_code", PreferenceUtils.getString(AppContextHolder.getAppContext(), "LAST_SELECTED_COUNTRY_PHONE_CODE", "1"));
        BizApiProvider.getApi().register(loginMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<SetPasswordBean>() {
                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    protected void onData(SetPasswordBean bean) {
                        callback.onSuccess(bean);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        callback.onError(errorCode, errorInfo);
                    }
                });
    }

    /**
     * type only controls whether WeChat binding fields are added. For BIND_PHONE, wxCode is sent
     * as channel_id together with channel "wechat".
     */
    public static void requestCode(String username,
                                  String scene,
                                  String type,
                                  String wxCode,
                                  String sigId,
                                  @NonNull LoginHelper.LoginCallback<VerifyCodeBean> callback) {
        HashMap<String, String> loginMap = new HashMap<>();
        loginMap.put("username", username);
        loginMap.put("scene", scene);
        if (LoginHelper.BIND_PHONE.equals(type)) {
            loginMap.put("channel", "wechat");
            loginMap.put("channel_id", wxCode);
        }
        // The validate field is added only for a non-empty sigId, so null and "" both omit it.
        if (!TextUtils.isEmpty(sigId)) {
            loginMap.put("validate", sigId);
        }
        if (AccountValidator.isMobile(username))
            loginMap.put("area_code", PreferenceUtils.getString(AppContextHolder.getAppContext(), "LAST_SELECTED_COUNTRY_PHONE_CODE", "1"));
        BizApiProvider.getApi().sendCaptcha(loginMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<VerifyCodeBean>() {
                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    protected void onData(VerifyCodeBean bean) {
                        callback.onSuccess(bean);
                    }

                    // Errors that carry no server code, such as network failures, reach the
                    // callback with the fixed code -999.
                    @Override
                    protected void showError(String message) {
                        callback.onError(-999, message);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        callback.onError(errorCode, errorInfo);
                    }
                });
    }

    /**
     * Sends username, pwd and captcha to the sendForgetPasswordCode endpoint with no area code,
     * and passes the returned string to onSuccess.
     */
    public static void verifyPassword(String username,
                                      String password,
                                      String captcha,
                                      @NonNull LoginHelper.LoginCallback<String> callback) {
        HashMap<String, String> loginMap = buildParams(username, password, captcha, "pwd");
        BizApiProvider.getApi().sendForgetPasswordCode(loginMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<String>() {
                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    protected void onData(String bean) {
                        callback.onSuccess(bean);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        callback.onError(errorCode, errorInfo);
                    }
                });
    }

    /**
     * Only the password is sent, under "pwd", to the verifyPassword endpoint. On success an
     * EmptyBean is forwarded.
     */
    public static void updatePassword(String password,
                                      @NonNull LoginHelper.LoginCallback<EmptyBean> callback) {
        HashMap<String, String> loginMap = new HashMap<>();
        loginMap.put("pwd", password);
        BizApiProvider.getApi().verifyPassword(loginMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {
                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    protected void onData(EmptyBean bean) {
                        callback.onSuccess(bean);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        callback.onError(errorCode, errorInfo);
                    }
                });
    }

    public static void changePassword(String oldPwd,
                                      final String newPwd,
                                      @NonNull LoginHelper.LoginCallback<EmptyBean> callback) {
        HashMap<String, String> loginMap = new HashMap<>();
        loginMap.put("old", oldPwd);
        loginMap.put("new", newPwd);
        // The map holds only "old" and "new". No username is sent.
        BizApiProvider.getApi().changePassword(loginMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {
                    @Override
                    protected void onData(EmptyBean bean) {
                        // The new password is stored before onSuccess, so the callback already
                        // sees it in preferences. savePassword runs it through
                        // SecretCipher.decrypt first.
                        LoginHelper.savePassword(newPwd);
                        callback.onSuccess(bean);
                    }

                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        callback.onError(errorCode, errorInfo);
                    }
                });
    }
}
