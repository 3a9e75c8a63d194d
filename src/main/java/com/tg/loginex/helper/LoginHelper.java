/*
 * Login state and login requests. Instance methods load the saved account, password and auto-login
 * flags from preferences, and loginByPassword posts credentials. On success it stores the server
 * area code, the user info and the login channel, and only then calls back. Static helpers do
 * three jobs. saveUserInfo persists a LoginBean and pushes the user id and token into
 * HttpConfigurations under the class lock. Other helpers run WeChat and code logins, fetch country
 * codes, and toggle button state. Every request is subscribed on io and delivered on the main
 * thread.
 */
package com.tg.loginex.helper;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.core.data.structure.Response;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.AccountValidator;
import com.tg.appcommon.android.SecretCipher;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.CountryInfo;
import com.tg.data.http.entity.LoginBean;
import com.widget.TGButton;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import tg.http.biz.BizApiProvider;

public class LoginHelper {
    private static final String TAG = "LoginHelper";
    /**
     * Set to true only at the end of saveUserInfo and read through the synchronized
     * isUserInfoSaved. Nothing in this class sets it back to false.
     */
    private static boolean userInfoSaved = false;
    public static final String BIND_PHONE = "bind_phone";
    public static final String AUTO_LOGIN_CLEAR = "auto_login_clear";
    public static final String GLOBAL = "Global";
    public static final String REGISTER_USER = "register_user";
    public static final String CHINA_MAINLAND = "中国大陆";
    public static final String START_TYPE = "start_type";
    public static final String START_BIND_INFO = "start_bind_info";
    public static final String FORGET_PASSWORD = "forget_password";
    public static final String LOCK_BELL_FORGET_PASSWORD = "lock_bell_forget_password";
    public static final String MODIFY_PASSWORD = "modify_password";
    public static final String LOCK_BELL_ADD_DEVICE_PASSWORD = "lock_bell_add_device_password";
    public static final String LOCK_BELL_SETTING_PASSWORD = "lock_bell_setting_password";

    /**
     * Contract for the login and account requests. onError receives -999 when the failure has no
     * server error code.
     */
    public interface LoginCallback<T> {
        void onSuccess(T bean);

        void onError(int errorCode, String errorInfo);

        void onFinish();
    }

    /**
     * onError gets one message. Server errors arrive already formatted as "code : info".
     */
    public interface CountryCodeCallback {
        void onCountryListLoaded(List<CountryInfo> countryInfoList);

        void onError(String result);
    }

    /**
     * These four fields stay null or false until loadLoginState copies them from preferences.
     * setAccount and encryptStoredPassword can change them afterwards.
     */
    private boolean autoLogin;
    private boolean autoLoginByWeChat;
    private String password;
    private String account;
    /**
     * A runtime-only switch that is never persisted. isAutoLoginEnabled returns its inverse.
     */
    private boolean autoLoginDisabled = false;

    /**
     * Call this before any getter. pre_auto_login_type is the loginType value that saveUserInfo
     * last stored.
     */
    public void loadLoginState() {
        account = PreferenceUtils.getString(AppContextHolder.getAppContext(),"pre_username");
        password = PreferenceUtils.getString(AppContextHolder.getAppContext(),"pre_user_password");
        autoLogin = PreferenceUtils.getBoolean(AppContextHolder.getAppContext(),"pre_auto_login", false);
        autoLoginByWeChat = PreferenceUtils.getBoolean(AppContextHolder.getAppContext(),"pre_auto_login_type", false);
        logLoginState();
    }

    private void logLoginState() {
        TgLogger.debug(TAG, "account = " + account);
        // Only whether a password exists is logged, never its value.
        TgLogger.debug(TAG, "password = " + (password == null ? "null" : "***"));
        TgLogger.debug(TAG, "autoLogin = " + autoLogin);
        TgLogger.debug(TAG, "autoLoginByWeChat = " + autoLoginByWeChat);
    }

    /**
     * Runs entirely under the class lock, so concurrent saves cannot interleave their preference
     * writes.
     */
    public static void saveUserInfo(LoginBean bean, String userName, String password, boolean loginType) {
        synchronized (LoginHelper.class) {
            // An empty device count is treated as "0". The id and device count are parsed before
            // anything is written, so a non-numeric value throws NumberFormatException and leaves
            // the stored preferences untouched.
            String devNum = StringUtils.isEmpty(bean.getDevice_num()) ? "0" : bean.getDevice_num();
            int deviceNumInt = Integer.parseInt(devNum);
            int userId = Integer.parseInt(bean.getId());
            PreferenceUtils.putStringAsync(AppContextHolder.getAppContext(),"pre_username", userName);
            // An empty password keeps whatever password was stored earlier. Otherwise the value is
            // passed through SecretCipher.decrypt and the result is stored.
            if (!StringUtils.isEmpty(password)) {
                password = SecretCipher.getInstance().decrypt(password);
                PreferenceUtils.putStringAsync(AppContextHolder.getAppContext(),"pre_user_password", password);
            }
            PreferenceUtils.putStringAsync(AppContextHolder.getAppContext(),"pre_user_nick_name", bean.getNickname());
            PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(),"pre_user_id", userId);
            PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(),"pre_device_num", deviceNumInt);
            PreferenceUtils.putStringAsync(AppContextHolder.getAppContext(),"pre_token", bean.getToken());
            HttpConfigurations.getInstance().setUserId(userId);
            HttpConfigurations.getInstance().setUserToken(bean.getToken());
            HttpConfigurations.getInstance().setUserId(userId);
            // loginType is saved as pre_auto_login_type, which loadLoginState reads back as
            // autoLoginByWeChat. Both callers in this class pass false.
            PreferenceUtils.putBooleanAsync(AppContextHolder.getAppContext(),"pre_auto_login", true);
            PreferenceUtils.putBooleanAsync(AppContextHolder.getAppContext(),"pre_auto_login_type", loginType);

            // 关闭局域网搜索开关
            CameraHub.getInstance().setLanSearchEnabled(false);

            TgLogger.infoWithProcess(TAG, "[saveUserInfo] updatePushID");
            // The nested lock is on the same class, so this reentrant acquire does not block.
            synchronized (LoginHelper.class) {
                userInfoSaved = true;
            }
        }
    }

    /**
     * Order matters here. Network-config scanning stops first, then the user info is saved, then
     * the channel is recorded.
     */
    private void onLoginSuccess(LoginBean loginBean, String mAccount, String mPassword) {
        TgLogger.debug(LoginHelper.TAG, "LoginBean = " + loginBean);
        //停止配网扫描
        BizWiFiUtil.stopScan();
        saveUserInfo(loginBean, mAccount, mPassword, false);
        saveLoginChannel("LOGIN_CHANNEL_BRIROLIN");
    }

    /**
     * Dimming is applied to the parent: alpha 1.0 when enabled and 0.2 when disabled. If the
     * parent is not a View, only the enabled state changes.
     */
    public static void setButtonState(@NonNull Button btn, boolean enabled) {
        btn.setEnabled(enabled);
        ViewParent parent = btn.getParent();
        if (parent instanceof View) {
            ((View) parent).setAlpha(enabled ? 1.0f : 0.2f);
        }
    }

    public static void setTgButtonState(@NonNull TGButton btn, boolean enabled){
        btn.setButtonEnable(enabled);
    }

    /**
     * 获取国家地区编号列表
     */
    public static void requestCountryCodes(CountryCodeCallback callback) {
        // The request is sent with an empty parameter map. Every hook checks callback for null, so
        // passing null just drops the result after logging.
        BizApiProvider.getApi().getCountryCodes(new HashMap<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<CountryInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        TgLogger.infoWithProcess(TAG, "requestCountryPhoneCode: onError: " + Log.getStackTraceString(e));
                        if (callback != null) callback.onError(e.getMessage());
                    }

                    @Override
                    protected void onData(List<CountryInfo> countryInfoList) {
                        TgLogger.infoWithProcess(TAG, "requestCountryPhoneCode: onSuccess: " + countryInfoList);
                        if (callback != null) callback.onCountryListLoaded(countryInfoList);
                    }

                    @Override
                    protected void showError(String result) {
                        TgLogger.infoWithProcess(TAG, "requestCountryPhoneCode: onOtherError: " + result);
                        if (callback != null) callback.onError(result);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        TgLogger.infoWithProcess(TAG, "requestCountryPhoneCode: onResponseError: errorCode = " + errorCode + " , errorInfo = " + errorInfo);
                        // For example, code 401 with the text "expired" reaches the callback as
                        // "401 : expired".
                        if (callback != null) callback.onError(errorCode + " : " + errorInfo);
                    }
                });
    }

    /**
     * 微信渠道登录，有密码时附带密码
     */
    public static void loginByWeChat(String username,
                                     String password,
                                     String captcha,
                                     String channelId,
                                     @NonNull LoginCallback<LoginBean> callback) {
        HashMap<String, String> loginMap = new HashMap<>();
        loginMap.put("username", username);
        loginMap.put("captcha", captcha);
        loginMap.put("channel", "wechat");
        loginMap.put("channel_id", channelId);

        Observable<Response<LoginBean>> observable;

        // A non-empty password adds "pwd" and uses bindNewAccount. A null or empty password uses
        // bindOldAccount without it.
        if (!StringUtils.isEmpty(password)) {
            loginMap.put("pwd", password);
            observable = BizApiProvider.getApi().bindNewAccount(loginMap);
        } else {
            observable = BizApiProvider.getApi().bindOldAccount(loginMap);
        }

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<LoginBean>() {
                    @Override
                    protected void onData(LoginBean bean) {
                        TgLogger.debug(LoginHelper.TAG, "LoginBean = " + bean);
                        // The user info is saved before onSuccess, so the callback can rely on the
                        // stored token and user id.
                        saveUserInfo(bean, username, password, false);
                        saveLoginChannel("LOGIN_CHANNEL_BRIROLIN");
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

    /**
     * Only the WeChat code is sent. Unlike the other logins, nothing is saved here, so persisting
     * the returned LoginBean is left to the callback.
     */
    public static void loginByCode(String code, @NonNull LoginCallback<LoginBean> callback) {
        HashMap<String, String> loginMap = new HashMap<>();
        loginMap.put("code", code);
        BizApiProvider.getApi().loginWithWechat(loginMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<LoginBean>() {
                    @Override
                    public void onError(Throwable e) {
                        // onFinish runs first, so the callback's onFinish fires before its
                        // onError(-999, ...) for thrown errors.
                        onFinish();
                        callback.onError(-999, getErrorText(e));
                    }

                    @Override
                    protected void onData(LoginBean bean) {
                        TgLogger.debug(LoginHelper.TAG, "LoginBean = " + bean);
                        callback.onSuccess(bean);
                    }

                    @Override
                    protected void showError(String message) {
                        callback.onError(-999, message);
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

    /**
     * The value is decrypted first. If the result is empty, nothing is written and the old stored
     * password remains.
     */
    public static void savePassword(String password) {
        password = SecretCipher.getInstance().decrypt(password);
        if (!StringUtils.isEmpty(password)) {
            PreferenceUtils.putStringAsync(AppContextHolder.getContext(),"pre_user_password", password);
        }
    }

    public void loginByPassword(final String mAccount, final String mPassword, @NonNull LoginCallback<LoginBean> callback) {
        HashMap<String, String> loginMap = new HashMap<>();
        loginMap.put("username", mAccount);
        loginMap.put("pwd", mPassword);
        if (AccountValidator.isMobile(mAccount))
            loginMap.put("area_code", PreferenceUtils.getString(AppContextHolder.getAppContext(), "LAST_SELECTED_COUNTRY_PHONE_CODE", "1"));
        // A copy with "pwd" masked is made for the log. The request itself still sends the real
        // password.
        HashMap<String, String> logMap = new HashMap<>(loginMap);
        logMap.put("pwd", "***");
        TgLogger.infoWithProcess(TAG, "login: loginMap = " + logMap);
        BizApiProvider.getApi().login(loginMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<LoginBean>() {
                    @Override
                    protected void onData(LoginBean bean) {
                        // The area code returned by the server replaces the last selected one.
                        // This write is synchronous, and it happens before onLoginSuccess and the
                        // callback.
                        if(bean != null && !TextUtils.isEmpty(bean.getArea_code())) {
                            PreferenceUtils.putString(AppContextHolder.getAppContext(), "LAST_SELECTED_COUNTRY_PHONE_CODE", bean.getArea_code());
                        }
                        onLoginSuccess(bean, mAccount, mPassword);
                        callback.onSuccess(bean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        onFinish();
                        callback.onError(-999, getErrorText(e));
                    }

                    @Override
                    protected void showError(String message) {
                        TgLogger.debug(LoginHelper.TAG, "error" + message);
                        callback.onError(-999, message);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        TgLogger.debug(LoginHelper.TAG, "errorInfo = " + errorInfo);
                        callback.onError(errorCode, errorInfo);
                    }

                    @Override
                    protected void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    public static void saveLoginChannel(String channel){
        PreferenceUtils.putStringAsync(AppContextHolder.getAppContext(),"LAST_LOGIN_CHANNEL",channel);
    }

    public static String getLoginChannel(){
        // Returns "" if no login has ever saved a channel.
        return PreferenceUtils.getString(AppContextHolder.getAppContext(),"LAST_LOGIN_CHANNEL","");
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public boolean isAutoLoginByWeChat() {
        return autoLoginByWeChat;
    }

    /**
     * Independent of the persisted autoLogin flag. It reflects only setAutoLoginDisabled.
     */
    public boolean isAutoLoginEnabled() {
        return !autoLoginDisabled;
    }

    public void setAutoLoginDisabled(boolean autoLoginDisabled) {
        this.autoLoginDisabled = autoLoginDisabled;
    }

    public static synchronized boolean isUserInfoSaved() {
        return userInfoSaved;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Replaces the in-memory password with its encrypted form. Each extra call encrypts the value
     * again, and getPassword returns the latest form.
     */
    public void encryptStoredPassword() {
        password = SecretCipher.getInstance().encrypt(password);
    }

    public String getPassword() {
        return password;
    }

    public String getAccount() {
        return account;
    }
}
