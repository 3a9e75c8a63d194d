/*
 * Static helpers for analytics events and for reporting errors to a backend. Click tracking goes
 * to MobclickAgent with an event id made from a fixed prefix plus the function name. logNormal and
 * logFatal each build a map holding a title, a detail and a severity level and pass it to
 * uploadLog. uploadLog adds fixed source fields and posts the map with a Retrofit client built for
 * that call.
 */
package com.tg.app.util;

import android.content.Context;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.AppContext;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.http.HttpClientFactory;
import com.tg.appcommon.android.TgLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Properties;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import tg.http.biz.BizApi;
import api.ApiUrl;

public class AnalyticsUtil {

    /**
     * 页面点击统计
     *
     * @param functionName 功能点
     * @param customName   自定义属性
     */
    public static void trackClick(String functionName, String customName) {
        // Before an application context exists, the event is dropped without any error.
        if (AppContext.getApplication() == null) {
            return;
        }
        // For example, functionName Share and customName x send event id TG_Event_Click_Share with
        // x as the event's string argument.
        MobclickAgent.onEvent(AppContext.getApplication(), "TG_Event_Click_" + functionName, customName);
    }


    /**
     * 一级分类自定义事件
     *
     * @param functionName 功能点
     * @param property     属性
     */
    public static void setPropertyNameFirst(Context context, String functionName, String property) {
        Properties props = new Properties();
        props.setProperty("name", property);
    }

    /**
     * 二级分类自定义事件
     *
     * @param functionName 功能点
     * @param property     属性
     */
    public static void setPropertyNameSecond(Context context, String functionName, String property) {
        Properties props = new Properties();
        props.setProperty("name", property);
    }


    //事件追踪，正常，严重
    public static void logNormal(String title, String detail) {
        // Title and detail go in as given; the level NORMAL tells the backend this is not severe.
        HashMap<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("detail", detail);
        data.put("level", "NORMAL");
        uploadLog(data);
    }

    /**
     * Same map as logNormal with level FATAL.
     */
    public static void logFatal(String title, String detail) {
        HashMap<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("detail", detail);
        data.put("level", "FATAL");
        uploadLog(data);
    }


    /**
     * 三级分类自定义事件
     *
     * @param functionName 功能点
     * @param property     属性
     */
    public static void setPropertyNameThird(Context context, String functionName, String property) {
        Properties props = new Properties();
        props.setProperty("name", property);
    }

    /**
     * @return 截取字符串至最多30个字符
     */
    public static String truncate(String str) {
        // str must not be null; a 45-character string returns its first 30 characters, and one of
        // 30 or fewer comes back unchanged.
        String string = str;
        if (str.length() > 30) {
            string = str.substring(0, 30);
        }
        return string;
    }

    /**
     * Adds source, function_module and path to the caller's map, so the caller sees those entries
     * afterward; nothing is sent while ApiUrl.staticHost is empty or null.
     */
    public static void uploadLog(HashMap<String, String> map) {
        //发送给服务器的报错信息
        if (!StringUtils.isEmpty(ApiUrl.staticHost)) {
            map.put("source", "android");
            map.put("function_module", "APP端");
            map.put("path", "Camera/command");
            // A fresh Retrofit instance per report, based on staticHost, with Gson conversion,
            // RxJava2 calls and the shared OkHttp client from HttpClientFactory.
            BizApi client = new Retrofit.Builder()
                    .baseUrl(ApiUrl.staticHost)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(HttpClientFactory.getClient())
                    .build()
                    .create(BizApi.class);
            // The request runs on the io scheduler and the result is delivered on the main thread;
            // successful responses are only logged.
            client.reportException(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ClientObserver<String>() {
                        @Override
                        protected void onData(String data) {
                            TgLogger.debugLegacy("upload = " + data);
                        }
                    });
        }


    }
}
