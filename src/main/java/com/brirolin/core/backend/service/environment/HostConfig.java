/*
 * Picks the base URLs the app talks to (business API host, open API host, hub and static H5 host),
 * stores them in static ApiUrl fields and saves most of them to preferences. Saved preference
 * values win over the defaults of the current Env, and the dev-tools H5 host wins over both. When
 * preEnv is set, https is turned into http. configureAll sets the local hosts first; a remote
 * request to the hub can then replace them with its answer. setPreEnv must be called before the
 * configure methods, since they read preEnv.
 */
package com.brirolin.core.backend.service.environment;

import static com.brirolin.core.backend.service.environment.ServerUrls.API_PLT_URL;
import static com.brirolin.core.backend.service.environment.ServerUrls.API_TEST_URL;
import static com.brirolin.core.backend.service.environment.ServerUrls.EP_PRE_HUB;
import static com.brirolin.core.backend.service.environment.ServerUrls.EP_PRODUCT_HUB;
import static com.brirolin.core.backend.service.environment.ServerUrls.EP_TEST_HUB;
import static com.brirolin.core.backend.service.environment.ServerUrls.OPEN_API_TEST_URL;
import static com.brirolin.core.backend.service.environment.ServerUrls.OPEN_API_URL;
import static com.brirolin.core.backend.service.environment.ServerUrls.STATIC_CDN_URL;
import static com.brirolin.core.backend.service.environment.ServerUrls.STATIC_TEST_URL;

import android.text.TextUtils;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.http.HttpClientFactory;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.ServerHub;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

import api.ApiUrl;
import api.RetrofitClient;
import api.ServerHubApi;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HostConfig {


    /**
     * Set by requestRemoteConfig and never cleared here, so after one remote request each later
     * configureAll asks the hub again.
     */
    private static boolean remoteConfigRequired;//是否需要远程获取host配置
    /**
     * When true, https becomes http for the hub and static host always, and for the API and open
     * API hosts unless the Google channel is in use.
     */
    private static boolean preEnv;//是否是预生产环境

    public static final String PREF_OPEN_API_URL = "pre_sever_open_api_url";
    public static final String PREF_EP_REGION = "pre_ep_region"; //hub的region
    public static final String PREF_DEV_TOOLS_H5_HOST = "DEV_TOOLS_CUSTOM_H5_HOST";
    public static final String PREF_WEBSOCKET_URL = "pre_websocket_url";
    public static final String PREF_HOST_URL = "pre_sever_url";//hub 配置的的biz主机
    public static final String PREF_STATIC_URL = "pre_static_url";//标识H5地址
    public static final String PREF_HUB_URL = "pre_hub_url";//hub 地址，设置时优先于环境

    public static String configureStaticUrl() {

        String h5url = PreferenceUtils.getString(AppContext.getApplication(),
                PREF_STATIC_URL);

        if (!TextUtils.isEmpty(h5url)) {
            ApiUrl.staticHost = preEnv ? h5url.replace("https://", "http://") : h5url;
        } else {
            ApiUrl.staticHost = preEnv ? STATIC_TEST_URL : STATIC_CDN_URL;
        }

        String customH5Host = PreferenceUtils.getString(AppContext.getApplication(),
                PREF_DEV_TOOLS_H5_HOST);
        if (!TextUtils.isEmpty(customH5Host)) {
            ApiUrl.staticHost = customH5Host;
            TgLogger.debugLegacy("CoreApiUrl.TG_STATIC fixed to = " + ApiUrl.staticHost);
        }

        return ApiUrl.staticHost;
    }


    /**
     * The region is cleared before any hub request, so the hub is asked without a region until its
     * answer stores one.
     */
    public static void configureAll() {
        //设置默认region
        PreferenceUtils.putStringAsync(AppContext.getApplication(), PREF_EP_REGION, "");
        configureHosts();

        configureHub();
        // applyHost saves the chosen host to PREF_HOST_URL, so later configureHosts calls read it
        // back as a saved value instead of the environment default.
        applyHost(ApiUrl.host);
        applyOpenApiUrl(ApiUrl.openApiHost);


        if (remoteConfigRequired) {
            requestRemoteConfigDefault();
        }

    }

    /**
     * 请求远程的配置
     */
    public static void requestRemoteConfig(String lastKey, String lastVal) {
        // Each call builds a new Retrofit on the current ApiUrl.hub; the reply is handled on the
        // main thread after this method returns.
        remoteConfigRequired = true;
        TgLogger.infoWithProcess("_Environment_Proxy_", "[requireRemoteConfiguration] ... TG_HUB = " + ApiUrl.hub);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrl.hub)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(HttpClientFactory.getClient())
                .build();


        retrofit.create(ServerHubApi.class).getHub(buildRequestParams(lastKey, lastVal))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<ServerHub>() {

                    @Override
                    protected void onData(ServerHub serverHub) {

                        // A null reply only logs and leaves every host unchanged.
                        if (serverHub != null) {

                            String apiHost = serverHub.getApi();
                            TgLogger.infoWithProcess("_Environment_Proxy_", "[requireRemoteConfiguration] onSuccess " + serverHub);

                            if (!TextUtils.isEmpty(apiHost)) {
                                applyApiHost(apiHost);
                            }

                            if (!TextUtils.isEmpty(serverHub.getOpenapi())) {
                                applyOpenApiUrl(serverHub.getOpenapi());
                            }

                            // The region is saved whatever the hub sent, so an empty region clears
                            // the stored one.
                            PreferenceUtils.putStringAsync(AppContext.getApplication(),
                                    PREF_EP_REGION, serverHub.getRegion());

                            if (!TextUtils.isEmpty(serverHub.getReg())) {
                                PreferenceUtils.putStringAsync(AppContext.getApplication(),
                                        PREF_WEBSOCKET_URL, serverHub.getReg());
                            }

                            if (!TextUtils.isEmpty(serverHub.getH5())) {
                                PreferenceUtils.putStringAsync(AppContext.getApplication(),
                                        PREF_STATIC_URL, serverHub.getH5());

                                ApiUrl.staticHost = serverHub.getH5();
                                // The upload-log host is taken from the reply only when an H5 host
                                // came with it.
                                ApiUrl.uploadLogHost = serverHub.getStat();
                                TgLogger.infoWithProcess("_Environment_Proxy_",
                                        "[requireRemoteConfiguration]ApiUrl.TG_STATIC = " + ApiUrl.staticHost);
                                TgLogger.infoWithProcess("_Environment_Proxy_",
                                        "[requireRemoteConfiguration]ApiUrl.TG_UPLOAD_LOG = " + ApiUrl.uploadLogHost);

                                // The dev-tools override is applied again here, as in
                                // configureStaticUrl, so a hub answer cannot displace it.
                                String customH5Host = PreferenceUtils.getString(AppContext.getApplication(),
                                        PREF_DEV_TOOLS_H5_HOST);
                                if (!TextUtils.isEmpty(customH5Host)) {
                                    ApiUrl.staticHost = customH5Host;
                                    TgLogger.debugLegacy("[requireRemoteConfiguration]ApiUrl.TG_STATIC fixed to = " + ApiUrl.staticHost);
                                }
                            }

                            TgLogger.infoWithProcess("_Environment_Proxy_",
                                    "[requireRemoteConfiguration][onSuccess] ===== Current-Environment-Config ======");
                            TgLogger.infoWithProcess("_Environment_Proxy_",
                                    "[requireRemoteConfiguration][onSuccess]       TG_HUB = " + ApiUrl.hub);
                            TgLogger.infoWithProcess("_Environment_Proxy_",
                                    "[requireRemoteConfiguration][onSuccess]       TG_HOST = " + ApiUrl.host);
                            TgLogger.infoWithProcess("_Environment_Proxy_",
                                    "[requireRemoteConfiguration][onSuccess]       TG_OPEN_API_HOST = " + ApiUrl.openApiHost);
                            TgLogger.infoWithProcess("_Environment_Proxy_",
                                    "[requireRemoteConfiguration][onSuccess]       TG_STATIC = " + ApiUrl.staticHost);
                            TgLogger.infoWithProcess("_Environment_Proxy_",
                                    "[requireRemoteConfiguration][onSuccess]       TG_UPLOAD_LOG = " + ApiUrl.uploadLogHost);

                        } else {
                            TgLogger.infoWithProcess("_Environment_Proxy_", "[requireRemoteConfiguration] error");
                        }
                    }

                    // The hub's own HTTP failure must not ask the hub again (getErrorMessage does), or a
                    // hub answering 4xx/5xx is asked without end.
                    @Override
                    protected String getErrorText(Throwable e) {
                        return ERROR_PREFIX + e.getLocalizedMessage();
                    }

                    @Override
                    protected void showError(String message) {
                        super.showError(message);
                        TgLogger.infoWithProcess("_Environment_Proxy_", "[requireRemoteConfiguration] onOtherError " + message);
                    }

                    @Override
                    protected void showErrorCode(int code, String msg) {
                        super.showErrorCode(code, msg);
                        TgLogger.infoWithProcess("_Environment_Proxy_", "[requireRemoteConfiguration] onResponseError " + code + " , " + msg);
                    }
                });
    }

    private static void applyOpenApiUrl(String openApiUrl) {
        /*Google渠道不需要更换协议*/
        if (HttpConfigurations.getInstance().isGoogleChannel()) {
            ApiUrl.openApiHost = openApiUrl;
        } else if (preEnv) {
            ApiUrl.openApiHost = openApiUrl.replace("https://", "http://");
        } else {
            ApiUrl.openApiHost = openApiUrl;
        }

        PreferenceUtils.putStringAsync(AppContext.getApplication(), PREF_OPEN_API_URL, ApiUrl.openApiHost);
    }

    /**
     * A saved open API URL wins; otherwise the current Env picks one, and any other Env value
     * leaves ApiUrl.openApiHost unchanged. With no saved host, the preEnv default only stands when
     * Env is none of the three listed values. Returns the business host.
     */
    public static String configureHosts() {

        Env env = EnvManager.INSTANCE.getCurrentEnv();

        String openApiUrl = PreferenceUtils.getString(AppContext.getApplication(), PREF_OPEN_API_URL);
        if (!TextUtils.isEmpty(openApiUrl)) {
            ApiUrl.openApiHost = openApiUrl;
        } else if (env == Env.PRE_PRODUCT) {
            ApiUrl.openApiHost = OPEN_API_URL;
        } else if (env == Env.TEST) {
            ApiUrl.openApiHost = OPEN_API_TEST_URL;
        }  else if (env == Env.PRODUCT) {
            ApiUrl.openApiHost = OPEN_API_URL;
        }

        String url = PreferenceUtils.getString(AppContext.getApplication(), PREF_HOST_URL);

        if (!TextUtils.isEmpty(url)) {
            ApiUrl.host = url;
        } else {
            ApiUrl.host = preEnv ? API_TEST_URL : API_PLT_URL;

            if (env == Env.PRE_PRODUCT) {
                ApiUrl.host = API_PLT_URL;
            } else if (env == Env.TEST) {
                ApiUrl.host = API_TEST_URL;
            }  else if (env == Env.PRODUCT) {
                ApiUrl.host = API_PLT_URL;
            }
        }

        TgLogger.infoWithProcess("_Environment_Proxy_", "[configureHost] openHost = " + ApiUrl.openApiHost);
        TgLogger.infoWithProcess("_Environment_Proxy_", "[configureHost] bizHost = " + ApiUrl.host);
        return ApiUrl.host;
    }


    /**
     * Resets RetrofitClient after the host changes, after the host has been saved.
     */
    private static void applyHost(String host) {
        if (HttpConfigurations.getInstance().isGoogleChannel()) {
            ApiUrl.host = host;
        } else if (preEnv) {
            ApiUrl.host = host.replace("https://", "http://");
        } else {
            ApiUrl.host = host;
        }
        PreferenceUtils.putStringAsync(AppContext.getApplication(), PREF_HOST_URL, ApiUrl.host);
        RetrofitClient.reset();
    }

    public static String configureHub() {
        Env env = EnvManager.INSTANCE.getCurrentEnv();

        if (env == Env.PRE_PRODUCT) {
            ApiUrl.hub = EP_PRE_HUB;
        } else if (env == Env.TEST) {
            ApiUrl.hub = EP_TEST_HUB;
        }  else if (env == Env.PRODUCT) {
            ApiUrl.hub = EP_PRODUCT_HUB;
        }

        String hubUrl = PreferenceUtils.getString(AppContext.getApplication(), PREF_HUB_URL);
        if (!TextUtils.isEmpty(hubUrl)) {
            ApiUrl.hub = hubUrl;
        }

        if (getPreEnv()) {
            ApiUrl.hub = ApiUrl.hub.replace("https://", "http://");
        }

        TgLogger.infoWithProcess("_Environment_Proxy_", "[configureHub] hub = " + ApiUrl.hub);
        return ApiUrl.hub;
    }


    /**
     * "name" and "last" are sent only for a non-empty lastKey, with lastVal passed as given.
     */
    private static HashMap<String, String> buildRequestParams(String lastKey, String lastVal) {
        HashMap<String, String> map = new HashMap<>();
        map.put("source", "app");
        map.put("deviceid", UMConfigure.getUMIDString(AppContext.getApplication()));

        String region = PreferenceUtils.getString(AppContext.getApplication(), HostConfig.PREF_EP_REGION);

        if (!TextUtils.isEmpty(lastKey)) {
            map.put("last", lastVal);
            map.put("name", lastKey);
        }
        // The region is sent as "" rather than left out when none is stored.
        map.put("region", TextUtils.isEmpty(region) ? "" : region);
        return map;
    }

    public static boolean getPreEnv() {
        return preEnv;
    }

    static void applyApiHost(String apiHost) {
        applyHost(apiHost);
    }

    public static void setPreEnv(boolean isPreEnv) {
        HostConfig.preEnv = isPreEnv;
    }

    /**
     * The empty key means the hub is asked without "name" or "last".
     */
    public static void requestRemoteConfigDefault() {
        requestRemoteConfig("", "");
    }
}
