/*
 * Sets up the app's SDK stack and holds the state of a third-party login. Startup runs through
 * initApp, which reads saved settings (environment, debug flag, stored token), configures and
 * starts the core SDK, and registers the push, Wi-Fi scan, QR code, routing and error-formatting
 * hooks. Work that depends on whether the user has accepted the protocol is split between a
 * background thread and the crash-reporting and analytics setup. login checks a third-party token
 * and persists the result, and initApp reads that result back on the next launch. Callers must run
 * initApp before notifyCallback can reach a callback.
 */
package com.tg.app;

import android.app.Application;
import android.content.Context;
import android.net.ParseException;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.environment.EnvironmentSettings;
import com.brirolin.core.backend.service.environment.Env;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.core.initialization.SdkConfiguration;
import com.brirolin.core.initialization.SdkInitializer;
import com.brirolin.core.trouble.shooting.logging.FrequencyControl;
import com.brirolin.ai.core.router.core.Router;
import com.brirolin.module.core.wifi.scan.AccessPointScanImpl;
import com.brirolin.module.core.wifi.scan.DeviceApNameStitcher;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.brirolin.module.qrcode.scan.QrCodeGenerator;
import com.brirolin.module.qrcode.scan.QrCodeRecognizerProvider;
import com.brirolin.module.qrcode.scan.ZxingQrCodeEncoder;
import com.brirolin.module.qrcode.scan.ZxingQrCodeRecognizerFactory;
import com.brirolin.module.socket.SocketIoLauncher;
import com.tencent.bugly.crashreport.CrashReport;
import com.tg.app.activity.device.doorlock.VideoChatActivityRegistrar;
import com.tg.app.helper.AppModuleImpl;
import com.tg.app.service.ServiceHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.LayoutCustomPrefs;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.DisplayScaleUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.app.ActivityTracker;
import com.tg.appcommon.helper.LogoutManager;
import com.tg.appcommon.router.ServiceRouter;
import com.tg.data.http.entity.UserInfo;
import com.tg.data.media.MediaDecoderConfig;
import com.tg.loginex.helper.ProtocolHelper;
import com.tg.push.HuaWeiPusher;
import com.tg.push.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.auth.ApiError;
import app.auth.AuthManager;
import app.httplog.HttpLogInterceptor;
import tg.http.biz.BizApiProvider;


import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import retrofit2.HttpException;

public class TgSdkHelper {

    /**
     * Preference key holding the name of an Env constant; getPreChosenEnv reads it back when the
     * app starts.
     */
    public final static String PRE_CHOSE_API_ENV_KEY = "com.tg.app.SP_PRE_CHOSE_API_ENV";
    public final static String PRE_LOG_ENABLE_KEY = "com.tg.app.SP_PRE_LOG_ENABLE";

    /**
     * Never read or written by the code below.
     */
    private static boolean initialized = false;

    private final static String LOG_TAG = "TGSdkHelperTAG";

    /**
     * Resolves the API environment from preferences and falls back to Env.PRODUCT in both failure
     * cases. An empty or missing value is replaced by the PRODUCT name before parsing. A stored
     * name that matches no Env constant makes valueOf throw, and the preset PRODUCT is kept.
     */
    public static Env getPreChosenEnv(Application app) {
        String preChoseEnvName = PreferenceUtils.getString(app, PRE_CHOSE_API_ENV_KEY, "");
        TgLogger.infoWithProcess(LOG_TAG, "[initApp][env-setting] preChoseEnvName : " + preChoseEnvName);
        if (TextUtils.isEmpty(preChoseEnvName)) {
            preChoseEnvName = Env.PRODUCT.name();
        }
        Env preChoseEnv = Env.PRODUCT;
        try {
            preChoseEnv = Env.valueOf(preChoseEnvName);
        } catch (Throwable throwable) {
            TgLogger.infoWithProcess(LOG_TAG, "[initApp][env-setting] error while parse : " + throwable);
        }
        TgLogger.infoWithProcess(LOG_TAG, "[initApp][env-setting] preChoseEnv : " + preChoseEnv);
        return preChoseEnv;
    }

    /**
     * Installed as the RxJava global error handler at the end of initApp, so errors RxJava cannot
     * deliver are only logged here. They are not passed on to the default handler, which would
     * crash the process. If building the stack trace string fails, it falls back to logging the
     * throwable's toString.
     */
    private static void handleRxJavaError(Throwable throwable) throws Exception {
        try {
            TgLogger.infoWithProcess(LOG_TAG, "[RxJavaError] " + Log.getStackTraceString(throwable));
        } catch (Throwable e) {
            TgLogger.infoWithProcess(LOG_TAG, "[RxJavaError] " + throwable);
        }
    }

    /**
     * Runs on its own thread. Looper.prepare gives that thread a message queue, and Looper.loop
     * does not return until the looper quits, so the thread stays alive after setup to serve
     * anything posted to it. The ObjectBox setup always runs, but the service preparation runs
     * only once the protocol has been accepted.
     */
    private static void initBackgroundServices(Application application, boolean shouldGetHubInfo) {
        Looper.prepare();
        ObjectBoxUtil.init(application);
        if (shouldGetHubInfo) {
            ServiceHelper.prepare(application, "1672e57e");
        }
        Looper.loop();
    }

    /**
     * If a logout was deferred, it is carried out now with the saved message.
     */
    private static void refreshHelperState() {
        if (LogoutManager.getInstance().isPendingLogout()) {
            LogoutManager.getInstance().logout(LogoutManager.getInstance().getPendingMessage());
        }
    }

    /**
     * Attached to the activity stack in initApp, so a pending logout is finished the next time the
     * app comes to the foreground.
     */
    private final ActivityTracker.AppStartListener foregroundCallback = () -> refreshHelperState();

    /**
     * Installed as the ClientObserver error formatter, turning a network failure into a localized
     * message. Unknown-host, connect, timeout and parse failures also record a log entry under
     * "net_status" or "data_error". ParseException here is android.net.ParseException, not
     * java.text.ParseException.
     */
    private String getErrorMessage(Throwable throwable) {
        String errorMsg = throwable.getMessage();
        if (throwable instanceof UnknownHostException || throwable instanceof ConnectException) {
            errorMsg = AppContext.getApplication().getResources().getString(R.string.login_error_tips_network_not_ok);
            TgLogger.setLogName(AppContext.getApplication(), "net_status",throwable.getMessage());
        } else if (throwable instanceof SocketTimeoutException) {
            errorMsg = AppContextHolder.getAppContext().getResources().getString(R.string.login_error_tips_network_timeout);
            TgLogger.setLogName(AppContext.getApplication(), "net_status",throwable.getMessage());
        } else if (throwable instanceof HttpException) {
            errorMsg = getHttpErrorMessage((HttpException) throwable);
        } else if (throwable instanceof JSONException || throwable instanceof ParseException) {
            errorMsg = AppContextHolder.getAppContext().getResources().getString(R.string.login_error_tips_data_parse_error);
            TgLogger.setLogName(AppContext.getApplication(), "data_error",throwable.getMessage());
        }
        // Any other exception keeps its own message; when that is null or empty, toString is used
        // instead. For example, an IllegalStateException with no message yields its class name.
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = throwable.toString();
        }
        return errorMsg;
    }

    /**
     * The order of the checks matters: 401 is tested before the 4xx range, so it gets the
     * need-login text rather than the generic client-error text. Examples: 503 gives the
     * server-error text, 404 the server-can't-be-used text and 302 the redirected text. Any other
     * code, such as 200 or 600, falls through to "Error: " plus the HTTP reason message.
     */
    private String getHttpErrorMessage(HttpException throwable) {
        String msg;
        if (throwable.code() == 401) {
            msg = AppContextHolder.getAppContext().getResources().getString(R.string.login_error_tips_need_login);
        } else if (throwable.code() >= 500 && throwable.code() < 600) {
            msg = AppContextHolder.getAppContext().getResources().getString(R.string.login_error_tips_server_error);
        } else if (throwable.code() >= 400 && throwable.code() < 500) {
            msg = AppContextHolder.getAppContext().getResources().getString(R.string.login_error_tips_server_can_not_used);
        } else if (throwable.code() >= 300 && throwable.code() < 400) {
            msg = AppContextHolder.getAppContext().getResources().getString(R.string.login_error_tips_server_request_redirected);
        } else {
            msg = "Error: " + throwable.message();
        }
        return msg;
    }

    /**
     * Set by login and read by getAppId and hasAppId.
     */
    private String appId;
    /**
     * Token given to the last login call. initApp restores the saved token into HttpConfigurations
     * only, not into this field.
     */
    private String token;
    private String userId;
    /**
     * Held weakly so this helper does not keep the caller's callback alive. Once the callback is
     * collected, notifyCallback silently delivers nothing.
     */
    private WeakReference<TgSdkManager.MessageCallback> messageCallbackRef;
    /**
     * Becomes true only after a successful token check in login and is never reset here.
     */
    private boolean loggedIn = false;

    /**
     * Startup sequence. AppContextHolder is set first because later steps, such as reading the AI
     * sound preference, fetch the context through it.
     */
    public void initApp(Application application, TgSdkManager.MessageCallback messageCallback, boolean isStandalone) {
        AppContextHolder.setApplication(application);
        boolean debugModeEnabled = PreferenceUtils.getBoolean(application, PRE_LOG_ENABLE_KEY, false);
        TgLogger.infoWithProcess(LOG_TAG, "[initApp] debugModeEnabled = " + debugModeEnabled);
        EnvironmentSettings.INSTANCE.setDebugEnabled(debugModeEnabled);
        // Built with protocol agreement set to false. Steps that need agreement run later through
        // initializeAfterAgreement, and only when the stored protocol flag is set.
        SdkConfiguration configuration = new SdkConfiguration.SdkConfigurationBuilder(application)
                .withAppId("default")
                .withLanguage(LocaleUtil.getLanguage(application))
                .withGoogleChannel(true)
                .withDebugEnabled(debugModeEnabled)
                .withEnv(getPreChosenEnv(application))
                .withUserProtocolAgreed(false)
                .build();
        com.inuker.bluetooth.library.BluetoothContext.set(application);
        SdkInitializer sdkInitializer = SdkInitializer.INSTANCE;
        sdkInitializer.initialize(configuration);
        AuthManager.INSTANCE.registerErrorCallback(errorInfo -> {
            onUnauthorized(errorInfo);
        });
        FrequencyControl.INSTANCE.setEnabled(false);
        HttpLogInterceptor.verbose = true;

        // Restores a session saved by an earlier login, so requests carry the user id and token
        // before any new login. Nothing is restored when no token is stored.
        String token = PreferenceUtils.getString(application, "pre_token");
        if (!TextUtils.isEmpty(token)) {
            int user_id = PreferenceUtils.getInt(application, "pre_user_id");
            HttpConfigurations.getInstance().setUserId(user_id);
            HttpConfigurations.getInstance().setUserToken(token);
        }
        Router.INSTANCE.setLogCallback((tag, message) -> {
            logRouterMessage(tag, message);
        });
        boolean audio_ai_enabled = PreferenceUtils.getBoolean(AppContextHolder.getAppContext(), "SETTINGS_ai_sound", false);
        MediaDecoderConfig.getInstance().setUseAudioAIDecoder(audio_ai_enabled);

        this.messageCallbackRef = new WeakReference<>(messageCallback);
        MediaDecoderConfig.getInstance().setUseFFmpegRecorder(true);
        PushManager.setHuaweiPushImpl(new HuaWeiPusher());
        PushManager.setGooglePlayChannel(true);
        PushManager.setIntegratedWithFcm(true);
        WifiScanHolder.setInstance(new AccessPointScanImpl());
        QrCodeRecognizerProvider.setFactory(new ZxingQrCodeRecognizerFactory());
        QrCodeGenerator.setEncoder(new ZxingQrCodeEncoder());
        WifiScanPrefix wifiScanPrefix = WifiScanPrefix.INSTANCE;
        // Wi-Fi scans use this prefix. The parser set next prefixes device AP names that do not
        // already start with it.
        wifiScanPrefix.setPrefix("AICAM");
        DeviceApNameStitcher.INSTANCE.setParser(TgSdkHelper::ensureAicamPrefix);
        TgLogger.infoWithProcess(LOG_TAG, "[initApp] apNamePrefix = " + wifiScanPrefix.getPrefix());
        TgLogger.infoWithProcess(LOG_TAG, "[initApp] apNamePrefixEndsWithUnderLine = " + wifiScanPrefix.getPrefixWithUnderscore());
        ServiceRouter.getInstance().register(AppModuleImpl.INSTANCE);
        LampRouteHelper.navigateToLamp();
        LampControlPanel.navigateToLampHome();
        // The activity stack has to receive lifecycle callbacks before its start listener can fire
        // foregroundCallback.
        application.registerActivityLifecycleCallbacks(AppContextHolder.getActivityStack());
        AppContextHolder.getActivityStack().setStartListener(foregroundCallback);
        DisplayScaleUtil.init(application);
        // Read once and used for three things: the background thread, the crash and analytics
        // setup, and the post-agreement SDK step.
        boolean agreeProtocol = ProtocolHelper.isProtocolAccepted(application);

        Thread thread = new Thread(() -> initBackgroundServices(application, agreeProtocol));

        thread.setName("application_init_thread");
        thread.start();

        // Full analytics and crash reporting start only after agreement; otherwise analytics is
        // only pre-initialized.
        if (agreeProtocol) {
            UMConfigure.init(application, null, null, UMConfigure.DEVICE_TYPE_PHONE, null);
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
            // On a crash, logs the crash details, turns on file logging and returns extra
            // key/value data to attach to the report.
            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                @Override
                public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                    TgLogger.infoWithProcess(LOG_TAG, "[APP-CRASH] crashType = " + crashType);
                    TgLogger.infoWithProcess(LOG_TAG, "[APP-CRASH] errorType = " + errorType);
                    TgLogger.infoWithProcess(LOG_TAG, "[APP-CRASH] errorMessage = " + errorMessage);
                    TgLogger.infoWithProcess(LOG_TAG, "[APP-CRASH] errorStack = \n" + errorStack);
                    TgLogger.setFileLogEnabled(true);
                    return CrashReportExtras.getCrashExtras();
                }
            });
            CrashReport.initCrashReport(application, strategy);
            CrashReport.putUserData(application, "gitVersion", CrashReportExtras.getGitVersion());
        } else {
            UMConfigure.preInit(application, null, null);
        }
        VideoChatActivityRegistrar.INSTANCE.register();
        // 统计屏幕跳转
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setProcessEvent(true);
        UMConfigure.setLogEnabled(false);
        if (agreeProtocol) {
            sdkInitializer.initializeAfterAgreement(application);
        } else {
            TgLogger.infoWithProcess(LOG_TAG, "should NOT get hub info !");
        }
        LayoutCustomPrefs.setRedirectEnabled(true);
        // Installed last, so RxJava errors raised during the earlier steps still go to the default
        // handler.
        RxJavaPlugins.setErrorHandler(TgSdkHelper::handleRxJavaError);
        ClientObserver.setErrorFormatter(this::getErrorMessage);
    }

    private void doNothingInit(Application application, boolean agreeProtocol) {

    }

    @Deprecated
    public void login(String appId, String token, String userId, TgSdkManager.LoginCallback loginCallback) {
        this.appId = appId;
        this.token = token;
        HttpConfigurations.getInstance().setUserToken(this.token);
        AppContextHolder.getInstance().putGlobalObject("TGApp_token", token);
        this.userId = userId;
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("token", token);
        BizApiProvider.getApi().checkThirdPartyToken(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<UserInfo>() {
                    @Override
                    protected void onData(UserInfo userInfo) {
                        TgLogger.debug(LOG_TAG, "LoginBean = " + userInfo);
                        loggedIn = true;
                        TgSdkHelper.this.userId = userInfo.user_id;
                        int user_id = Integer.parseInt(userInfo.user_id);
                        HttpConfigurations.getInstance().setAppId(TgSdkHelper.this.appId);
                        PreferenceUtils.putStringAsync(AppContextHolder.getAppContext(), "third_party", TgSdkHelper.this.appId);
                        PreferenceUtils.putStringAsync(AppContextHolder.getAppContext(), "pre_token", TgSdkHelper.this.token);
                        HttpConfigurations.getInstance().setUserToken(TgSdkHelper.this.token);
                        PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), "pre_user_id", user_id);
                        TgLogger.infoWithProcess(LOG_TAG, "sdk token set: " + !TextUtils.isEmpty(TgSdkHelper.this.token));
                        if (loginCallback != null) {
                            loginCallback.onResult(true, 0, "");
                        }
                    }

                    @Override
                    protected void showError(String s) {
                        TgLogger.debug(LOG_TAG, "error" + s);
                        if (loginCallback != null) {
                            // Errors that carry no server code are reported with -999; coded
                            // errors pass the server's code and message on unchanged.
                            loginCallback.onResult(false, -999, s);
                        }
                    }

                    @Override
                    protected void showErrorCode(int code, String codeMsg) {
                        TgLogger.debug(LOG_TAG, "errorInfo = " + codeMsg);
                        if (loginCallback != null) {
                            loginCallback.onResult(false, code, codeMsg);
                        }
                    }
                });
    }

    @Deprecated
    public void notifyCallback(int errorCode, String errorMessage) {
        Reference<TgSdkManager.MessageCallback> reference = messageCallbackRef;
        TgSdkManager.MessageCallback callback = reference != null ? reference.get() : null;
        if (callback != null) {
            callback.onMessage(errorCode, errorMessage);
        }
    }

    private static void logRouterMessage(String tag, String message) {
        TgLogger.infoWithProcess("Router##" + tag, message);
    }

    /**
     * Example: "CAM01" becomes "AICAM_CAM01". "AICAM_X" and even "AICAMX" are returned unchanged,
     * because only the bare prefix is tested, without the underscore.
     */
    private static String ensureAicamPrefix(String input) {
        if (input.startsWith("AICAM")) {
            return input;
        } else {
            return "AICAM_" + input;
        }
    }

    /**
     * Registered with AuthManager in initApp. It sets the holder status, broadcasts a destroy
     * request to the socket connection and clears the stored last login channel.
     */
    private static void onUnauthorized(ApiError errorInfo) {
        TgLogger.infoWithProcess(LOG_TAG, "[onUnauthorized] ");
        AppContextHolder.getInstance().setStatus(2);
        SocketIoLauncher.sendDestroyBroadcast(AppContextHolder.getAppContext());
        PreferenceUtils.putStringAsync(AppContextHolder.getAppContext(),"LAST_LOGIN_CHANNEL","");
    }

    public String getAppId() {
        return appId;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Pushes the context's current language into the HTTP settings. It is needed after a locale
     * change, because initApp only sets the language once at startup.
     */
    public void updateAppInfo(Context context) {
        HttpConfigurations.getInstance().setLanguage(LocaleUtil.getLanguage(context));
    }

    /**
     * False until login has set a non-empty app id.
     */
    public boolean hasAppId() {
        return !StringUtils.isEmpty(this.appId);
    }

    public String getToken(){
        return this.token;
    }

}
