/*
 * Downloads a text notice chosen by the device language and caches it in the app's files
 * directory. It then reads the cached copy back and hands non-empty text to a callback.
 * `fetchNotice` is the entry point: it moves the blocking download onto a worker thread. The
 * download deletes any earlier cache file first, then writes the HTTP body to disk before reading
 * it. Every failure is logged and swallowed, and no failure callback is made, so a caller hears
 * back only on success.
 */
package app.notice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.LocaleUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class EmergencyNoticeManager {

    private static final String logTag = "EmergencyNoticeManager";
    private static final String noticeUrlCn = "https://notice-storage.example/exception_notice/notice_cn.txt";
    private static final String noticeUrlEn = "https://notice-storage.example/exception_notice/notice_en.txt";
    private static final String cacheDirName = "emergency_notice_cache";

    /**
     * Each line is prefixed with a newline, so non-empty text starts with "\n". Any error returns
     * "", because the result is assigned only after the whole file has been read.
     */
    private static String readFileText(File file) {
        String noticeText = "";
        try {
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader reader = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(reader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append("\n").append(line);
            }
            fis.close();
            noticeText = sb.toString();
        } catch (Throwable e) {
        }
        return noticeText;
    }


    public interface NoticeCallback {
        void onSuccess(String str);
    }

    /**
     * Blocks on the network call, so it must run off the main thread. It does nothing when the
     * context is null.
     */
    private static void downloadNotice(Context context, NoticeCallback listener) {
        if (context == null) {
            return;
        }
        try {
            String noticeUrl;
            if (LocaleUtil.isSimplifiedChinese(context)) {
                noticeUrl = noticeUrlCn;
            } else {
                noticeUrl = noticeUrlEn;
            }
            File cacheDir = new File(context.getFilesDir(), cacheDirName);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // the cache file is named after the MD5 of the notice URL
            byte[] bytes = noticeUrl.getBytes("UTF-8");
            // The URL's MD5 becomes the file name. BigInteger's hex form drops leading zeros, so
            // the name can be shorter than 32 characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            String cachePath = new BigInteger(1, digest).toString(16);
            File cacheFile = new File(cacheDir, cachePath);
            // The old copy is removed before downloading, so a failed request leaves no cached
            // notice behind.
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            TgLogger.infoWithProcess(logTag, "[download]: local cache path = " + cacheFile.getAbsolutePath());
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder().url(noticeUrl).build();
            Response response = okHttpClient.newCall(request).execute();
            // A non-2xx status closes the response and returns without calling the callback.
            if (!response.isSuccessful()) {
                TgLogger.infoWithProcess(logTag, "[download]: response failed , code: " + response.code());
                response.close();
                return;
            }
            TgLogger.infoWithProcess(logTag, "[download]: response = " + response);
            ResponseBody body = response.body();
            // Used only for logging. OkHttp reports -1 when the length is unknown.
            long contentLength = body.contentLength();

            BufferedSource source = body.source();

            BufferedSink bufferedSink = Okio.buffer(Okio.sink(cacheFile));
            bufferedSink.writeAll(source);
            bufferedSink.flush();
            bufferedSink.close();
            response.close();

            TgLogger.infoWithProcess(logTag, "[download]: download finish , contentLength = " + contentLength);
            if (cacheFile.exists()) {
                String content = readFileText(cacheFile);
                TgLogger.infoWithProcess(logTag, "[download]: download finish , content = " + content);
                // The callback runs on the worker thread and is skipped for empty text.
                if (null != listener && !TextUtils.isEmpty(content)) {
                    listener.onSuccess(content);
                }
            }
        } catch (Throwable e) {
            TgLogger.infoWithProcess(logTag, "[download]: e = " + Log.getStackTraceString(e));
        }
    }

    /**
     * Returns at once. The callback, if any, arrives later from the background thread.
     */
    public static void fetchNotice(Context context, NoticeCallback callback) {
        ThreadUtils.execute(() -> downloadNotice(context, callback));
    }

}
