/*
 * OkHttp interceptor that builds a text trace of each call: the method, the headers, the body of a
 * POST, and the response code, message and body. It writes the trace to the log when verbose is
 * set. When enabled is set, it inserts an HttpLogEntry at the front of the shared static list.
 * setEnabled stores the flag under "http_intercept_switch" and loadEnabled reads it back. Failures
 * while reading headers, bodies or the response are caught, so the call itself goes ahead.
 */
package app.httplog;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.appcommon.android.TgLogger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSource;
import okio.Buffer;

public class HttpLogInterceptor implements Interceptor {
    /**
     * Entries are inserted at index 0, so the newest exchange comes first; the insert locks on the
     * list itself, and any reader needs that same lock.
     */
    public static final List<HttpLogEntry> logs = new ArrayList<>();
    /**
     * Controls only whether entries are stored; verbose separately controls the log output, and
     * neither flag stops or changes a request.
     */
    public static boolean enabled = false;
    public static boolean verbose = false;

    /**
     * Sets the flag at once and also writes it under the key that loadEnabled reads.
     */
    public static void setEnabled(Context context, boolean enabled) {
        HttpLogInterceptor.enabled = enabled;
        PreferenceUtils.putBooleanAsync(context, "http_intercept_switch", HttpLogInterceptor.enabled);
    }

    /**
     * Falls back to false when nothing has been stored.
     */
    public static void loadEnabled(Context context) {
        enabled = PreferenceUtils.getBoolean(context, "http_intercept_switch", false);
    }

    /**
     * Text that fastjson cannot parse as a JSON object is returned unchanged, so plain form bodies
     * or HTML pass through as written.
     */
    private static String formatJson(String jsonStr) {
        String formatStr;
        try {
            Object obj = JSON.parseObject(jsonStr);
            // 美化输出 key不排序 null不忽略 日期格式化
            formatStr = JSON.toJSONString(obj, new SerializerFeature[]{
                    SerializerFeature.PrettyFormat,
                    SerializerFeature.WriteMapNullValue, // 值为null也参与序列化
                    SerializerFeature.WriteDateUseDateFormat});
        } catch (Throwable e) {
            // 如果json字符串解析出错，就还是原来的字符串
            formatStr = jsonStr;
        }
        return formatStr;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        String responseStr = "";
        // Stays empty for non-POST methods, for a null body, or when reading the body fails.
        String requestStr = "";
        String method;
        StringBuilder formatLog = new StringBuilder();
        Request request = chain.request();
        String url = request.url().toString();
        formatLog.append("    [method] ").append(request.method()).append("\n");

        // 1. http请求头
        try {
            // Each header name is written once with all its values shown as a list.
            if (request.headers() != null) {
                Map<String, List<String>> headersMap = request.headers().toMultimap();
                for (String key : headersMap.keySet()) {
                    formatLog.append("    [header] ").append(key).append(" --> ").append(headersMap.get(key)).append("\n");
                }
            }
        } catch (Throwable ignored) {
            // 即使解析header出错，也不影响主功能（http请求）
        }

        // 2. http请求体
        try {
            method = request.method();
            // POST方式
            if ("POST".equals(method)) {
                if (request.body() != null) { // 非空判断
                    RequestBody formBody = request.body();
                    String bodyStr;
                    Buffer tmpBuffer = new Buffer();
                    formBody.writeTo(tmpBuffer);// 写入
                    Charset charset = StandardCharsets.UTF_8;
                    // Uses the content type's charset and falls back to UTF-8. A body without a
                    // content type throws here, and the catch skips it, leaving requestStr empty.
                    bodyStr = tmpBuffer.readString(formBody.contentType().charset(charset));
                    formatLog.append("    [request] params = " + formatJson(bodyStr)).append("\n");
                    requestStr = bodyStr;
                }
            } else {
                requestStr = "";
            }
        } catch (Throwable ignored) {
        }

        // proceed sits outside any try, so a network IOException reaches the caller and no entry
        // is stored; code stays 0 only when the response is null.
        int code = 0;

        // 获取response
        Response response = chain.proceed(request);

        // 3. response的结果
        try {
            if (response != null) {
                code = response.code();
                formatLog.append("    [response] code = " + response.code()).append("\n");
                if (!TextUtils.isEmpty(response.message()))
                    formatLog.append("    [response] msg = " + response.message()).append("\n");

                // 读取body结果
                ResponseBody responseBody = response.body();
                BufferedSource source = responseBody.source();
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Charset charset = null;
                // request(Long.MAX_VALUE) loads the whole body into the source's buffer. Reading
                // from a clone leaves that buffer intact, so the caller can still consume the full
                // body.
                Buffer response_buffer = source.getBuffer().clone();
                if (responseBody.contentType() != null)
                    charset = responseBody.contentType().charset();
                // With no declared charset, the platform default is used, unlike the UTF-8
                // fallback for request bodies.
                if (null == charset) {
                    charset = Charset.defaultCharset();
                }
                String resStr = response_buffer.readString(charset);
                formatLog.append("    [response] body = " + formatJson(resStr)).append("\n");
                responseStr = resStr;
            } else {
                code = 0;
                formatLog.append("    [response] NULL").append("\n");
            }
        } catch (Throwable e) {
            // The error goes only into the text trace; the response is still returned, and an
            // entry still records whatever was captured.
            formatLog.append("    [response] parsing data error = " + e.getMessage()).append("\n");
        }

        if (verbose) {
            TgLogger.infoWithLocation("HttpLoggingInterceptor", "url ========== " + url + "\n" + formatLog, false);
        }

        if (enabled) {
            HttpLogEntry entry = new HttpLogEntry();
            // The timestamp marks when the response was handled, not when the request started.
            entry.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(System.currentTimeMillis()));
            entry.url = url;
            // Both bodies are formatted again here, because the trace holds only formatted copies
            // inside one combined string.
            entry.requestParams = formatJson(requestStr);
            entry.statusCode = code;
            entry.responseBody = formatJson(responseStr);
            synchronized (logs) {
                logs.add(0, entry);
            }
        }

        // The same Response is returned; only a cloned buffer was read, so its body is still
        // unread for the caller.
        return response;
    }
}
