/*
 * Holds process-wide request settings in one lazily created instance: package name, app id, store
 * channel, language and user token, all filled through the setters. Three outputs read the current
 * values on every call. fillBody and putCommonParams add them to JSON bodies, and
 * HttpClientFactory's interceptor calls fillBody for JSON POSTs. buildHeaders produces the
 * matching header set, and buildUrl appends the values as query parameters. Nothing is cached, so
 * a setter affects every request built after it, and getCommonParams rereads the device locale and
 * app version each time.
 */
package com.brirolin.core.backend.service.http;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.AppContext;
import com.tg.appcommon.android.TgLogger;

import java.util.HashMap;
import java.util.Locale;

import okhttp3.Headers;

public class HttpConfigurations {
    public final static String DEFAULT_STORE = "default";
    public final static String GOOGLE_STORE = "google";
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile HttpConfigurations instance;
    private String packageName;
    private int userId;
    /**
     * Selects "google" instead of "default" as the store value, both in the common params and in
     * the X-Tg-App-Store header.
     */
    private boolean googleChannel = false;
    private String language;
    private String userToken;
    private String appId;

    private HttpConfigurations() {

    }

    public static HttpConfigurations getInstance() {
        if(instance == null) {
            synchronized (HttpConfigurations.class) {
                if(instance == null) {
                    instance = new HttpConfigurations();
                }
            }
        }
        return instance;
    }

    // last segment of the sdk version string, "1" if it can't be parsed
    private String getSdkVersion(){
        String defVersion = "1";
        try {
            String version = "2023.0304.0855.8597";
            // split takes a regular expression, so the dot is escaped. The method returns the text
            // after the last dot.
            String[] split = version.split("\\.");
            return split[split.length - 1];
        } catch (Throwable e) {
        }
        return defVersion;
    }

    public HashMap<String, String> getCommonParams() {
        HashMap<String, String> param = new HashMap<>();
        Context context = AppContext.getApplication();
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = configuration.locale;
        // The country comes from the resource configuration's locale, not from the language field,
        // so the two can differ.
        String country = locale.getCountry();
        if (!TextUtils.isEmpty(packageName)) {
            param.put("pkgname", packageName);
        } else {
            param.put("pkgname", context.getPackageName());
        }
        param.put("version", ActivityUtils.getVersionName(context));
        param.put("version_no", String.valueOf(ActivityUtils.getVersionCode(context)));
        param.put("appstore", googleChannel ? GOOGLE_STORE : DEFAULT_STORE);
        param.put("platform", "android");
        param.put("country_code", country);
        // An empty or null language falls back to "zh-cn", the same default that buildHeaders uses
        // for Accept-Language.
        if (TextUtils.isEmpty(language)) {
            param.put("language", "zh-cn");
        } else {
            param.put("language", language);
        }
        return param;
    }

    public void setPackageName(String packageName) {
        TgLogger.infoWithProcess("HttpConfigurations", "[setPackageName] " + packageName);
        this.packageName = packageName;
    }

    public void setUserId(int userId) {
        TgLogger.infoWithProcess("HttpConfigurations", "[setUserId] " + userId);
        this.userId = userId;
    }

    public void setGoogleChannel(boolean googleChannel) {
        TgLogger.infoWithProcess("HttpConfigurations", "[setGoogleChannel] " + googleChannel);
        this.googleChannel = googleChannel;
    }

    public void setAppId(String appId) {
        TgLogger.infoWithProcess("HttpConfigurations", "[setAppId] " + appId);
        this.appId = appId;
    }

    /**
     * The token and app id are added only when they are non-empty. A missing token is logged with
     * the URL, but the request is still sent. The common params are put last, so they replace any
     * body fields that have the same names.
     */
    void fillBody(JSONObject jsonObject, String url) {
        if (!TextUtils.isEmpty(userToken)) {
            jsonObject.put("token", userToken);
        } else {
            TgLogger.infoWithProcess("HttpConfigurations", "no-token for url: " + url);
        }
        if (!TextUtils.isEmpty(appId)) {
            jsonObject.put("appid", appId);
        }
        putCommonParams(jsonObject);
    }

    public Headers buildHeaders(boolean isBackendUrl){
        Headers.Builder builder = new Headers.Builder();
        if(!TextUtils.isEmpty(appId)){
            builder.add("X-Tg-App-Id", appId);
        } else {
            builder.add("X-Tg-App-Id", "default");
        }
        if (!TextUtils.isEmpty(packageName)) {
            builder.add("X-Tg-App-Pkgname", packageName);
        } else {
            builder.add("X-Tg-App-Pkgname", AppContext.getApplication().getPackageName());
        }
        builder.add("X-Tg-App-Platform", "android");
        builder.add("X-Tg-Platform", "android");
        builder.add("X-Tg-App-Sdk-Version", String.valueOf(getSdkVersion()));
        builder.add("X-Tg-Sdk-Version", String.valueOf(getSdkVersion()));
        builder.add("X-Tg-App-Store", googleChannel ? GOOGLE_STORE : DEFAULT_STORE);
        builder.add("Accept-Language", TextUtils.isEmpty(language) ? "zh-cn" : language);
        // token
        if(!isBackendUrl && !TextUtils.isEmpty(userToken)){
            builder.add("Authorization", userToken);
        }
        return builder.build();
    }

    public void setLanguage(String language) {
        TgLogger.infoWithProcess("HttpConfigurations", "[setLanguage] " + language);
        this.language = language;
    }

    public void setUserToken(String userToken) {
        // Logs only whether a token is present, not its value.
        TgLogger.infoWithProcess("HttpConfigurations", "[setUserToken] " + (TextUtils.isEmpty(userToken) ? "empty" : "set"));
        this.userToken = userToken;
    }

    public Uri.Builder buildUrl(String url, String token){
        Uri.Builder uri = Uri.parse(url).buildUpon();
        HashMap<String, String> commonParams = HttpConfigurations.getInstance().getCommonParams();
        for (String key : commonParams.keySet()) {
            // A key is skipped when "key=" appears anywhere in the URL string, so an existing
            // parameter keeps its value. Because this is a substring test, it also matches longer
            // names ending in the key, such as "app_token=" for "token".
            if (!uri.toString().contains(key + "=")) {
                uri.appendQueryParameter(key, commonParams.get(key));
            }
        }
        if (!uri.toString().contains("token=")) {
            // Uses the token passed in as an argument, not the stored userToken.
            uri.appendQueryParameter("token", token);
        }
        return uri;
    }

    public void putCommonParams(JSONObject bodyObj){
        if(bodyObj == null){
            return;
        }
        HashMap<String, String> commonParams = HttpConfigurations.getInstance().getCommonParams();
        for (String key : commonParams.keySet()) {
            bodyObj.put(key, commonParams.get(key));
        }
    }

    public int getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isGoogleChannel(){
        return googleChannel;
    }

}
