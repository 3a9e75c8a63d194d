/*
 * Builds one OkHttpClient, lazily and only once, and shares it across calls. The client keeps
 * cookies in shared preferences, uses 60-second connect, read and write timeouts, and resolves
 * hosts through HttpDnsResolver. Each request passes through two interceptors in turn: one merges
 * the values held by HttpConfigurations into JSON POST bodies, then a logger runs.
 */
package com.brirolin.core.backend.service.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.brirolin.base.toolkit.AppContext;
import com.brirolin.core.backend.service.dns.HttpDnsResolver;
import app.httplog.HttpLogInterceptor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class HttpClientFactory {

    private static OkHttpClient client;

    /**
     * Synchronized so concurrent first calls cannot build two clients. The cached client reads
     * HttpConfigurations through fillBody on each request, so later setter calls still take
     * effect.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            // adds token, app id and common params to JSON POST bodies
            Interceptor commonParamsInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // Only POST requests with a body whose media subtype is exactly "json" are
                    // rewritten. Other methods, other body types and bodies without a content type
                    // pass through unchanged.
                    if (request.method().equals("POST") && request.body() != null) {
                        RequestBody oriRequestBody = request.body();
                        Buffer requestBufferedSink = new Buffer();
                        // A RequestBody is read by writing it into a sink, so the body is copied
                        // into a buffer and then parsed from there.
                        oriRequestBody.writeTo(requestBufferedSink);
                        Charset charset = StandardCharsets.UTF_8;
                        MediaType contentType = oriRequestBody.contentType();
                        if (contentType != null && TextUtils.equals(contentType.subtype(), "json")) {
                            // Uses the charset named in the content type, and UTF-8 when none is
                            // given.
                            Charset bodyCharset = contentType.charset(charset);
                            if (bodyCharset != null) {
                                String readString = requestBufferedSink.readString(bodyCharset);
                                Context context = AppContext.getApplication().getApplicationContext();
                                context.getPackageName();
                                JSONObject jsonObject = JSON.parseObject(readString);
                                HttpConfigurations.getInstance().fillBody(jsonObject, request.url().toString());
                                // The rebuilt body keeps the original content type, so the server
                                // still receives JSON in the same charset.
                                RequestBody newBody = RequestBody.create(contentType, jsonObject.toString());
                                Request.Builder builder = request.newBuilder();
                                builder.post(newBody);
                                request = builder.build();
                            }
                        }
                    }
                    return chain.proceed(request);
                }
            };
            PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(AppContext.getApplication()));
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .cookieJar(cookieJar)
                    .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                    .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                    .addInterceptor(commonParamsInterceptor);
            // OkHttp runs application interceptors in the order they are added, so the log shows
            // the body after the common fields were merged.
            builder.addInterceptor(new HttpLogInterceptor());
            builder.dns(HttpDnsResolver.getInstance(AppContext.getApplication()));
            client = builder.build();
        }

        return client;
    }
}
