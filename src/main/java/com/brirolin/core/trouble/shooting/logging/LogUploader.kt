/*
 * Flushes the app's runtime logs, zips them and uploads the zip to Alibaba Cloud OSS, reporting
 * the outcome to a caller's consumer. upload checks the throttle, then a worker thread triggers
 * the flush. After a five-second delay on the main handler a token is requested, and once it
 * arrives another worker exports the zip and puts it in the bucket. Results reach the consumer
 * through postResult, so it runs on the main thread. The time of the last successful upload is
 * kept in shared preferences and is what the throttle compares against.
 */
package com.brirolin.core.trouble.shooting.logging

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.os.HandlerCompat
import androidx.core.util.Consumer
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.brirolin.base.toolkit.AppContext
import com.brirolin.base.toolkit.ThreadUtils
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.data.structure.Resp
import com.brirolin.module.log.XLogProxy
import com.tg.appcommon.android.TgLogger
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Date

object LogUploader {

    private const val MODULE = "RuntimeLogging_"
    private const val SP_NAME = "com_brirolin_core_trouble_shooting_logging"
    private const val KEY_LAST_UPLOAD_TIME = "last_upload_time"

    /**
     * Shared by the delayed token request and by result delivery; the consumer object doubles as
     * the token of the delayed post.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * true turns logcat on with verbose level; false turns logcat off and sets info level.
     */
    fun enableDebugMode(enabled: Boolean) {
        TgLogger.infoWithProcess(MODULE, "[enableDebugMode] enable = $enabled")
        TgLogger.setLogcatEnabled(enabled)
        if (enabled) {
            TgLogger.setLogLevel(AppContext.application, TgLogger.LEVEL_VERBOSE)
        } else {
            TgLogger.setLogLevel(AppContext.application, TgLogger.LEVEL_INFO)
        }
    }

    fun upload(consumer: Consumer<Resp<String>>) {
        TgLogger.infoWithProcess(MODULE, "[upload] ...")
        val context = AppContext.application

        if (FrequencyControl.enabled) {
            val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            val lastUploadTime = sp.getLong(KEY_LAST_UPLOAD_TIME, 0)
            // The window is 2 * 60 * 1000 = 120000 ms: with the last success 90000 ms ago, 90000 <
            // 120000 and the call ends with -1 'too frequently'. The default 0 means no upload yet
            // and passes.
            if (System.currentTimeMillis() - lastUploadTime < 2 * 60 * 1000) {
                TgLogger.infoWithProcess(MODULE, "[upload] too frequently")
                postResult(Resp.error(-1, "too frequently"), consumer)
                return
            }
        } else {
            TgLogger.infoWithProcess(MODULE, "[upload] frequently control disabled.")
        }

        // upload returns at once; the rest of the chain runs later, starting on a worker thread.
        ThreadUtils.execute { flushAsync(context, consumer) }
    }

    private fun flushAsync(context: Context, consumer: Consumer<Resp<String>>) {
        flush(context, consumer)
    }

    private fun flush(context: Context, consumer: Consumer<Resp<String>>) {
        TgLogger.infoWithProcess(MODULE, "[flush] ...")
        // Asks the log module to write out buffered entries; the fixed wait below comes before the
        // token request and the zip export that follow.
        XLogProxy.notifyFlush(context)

        val waitingMs = 5 * 1000L
        TgLogger.infoWithProcess(MODULE, "[flush] wait ($waitingMs) ms ...")

        mainHandler.apply {
            // 移除同一 consumer 前一次未执行的回调
            removeCallbacksAndMessages(consumer)
            // The removal above only clears a pending token request for the same consumer. Requests
            // for other consumers and results queued by postResult stay on the handler.
            HandlerCompat.postDelayed(this, {
                requestTokenAfterFlush(context, consumer)
            }, consumer, waitingMs)
        }
    }

    private fun requestTokenAfterFlush(context: Context, consumer: Consumer<Resp<String>>) {
        TgLogger.infoWithProcess(MODULE, "[flush] done.")

        requireToken(context, consumer)
    }

    private fun requireToken(context: Context, consumer: Consumer<Resp<String>>) {
        TgLogger.infoWithProcess(MODULE, "[requireToken] ...")

        RequestFactory.newBlankBuilder()
            .setPath("/app/user/oss/token-for-app-log")
            .post {
                onTokenResponse(consumer, context, it)
            }
    }

    private fun onTokenResponse(
        consumer: Consumer<Resp<String>>,
        context: Context,
        response: HttpResponse
    ) {
        if (response.isSuccess()) {
            // A successful response whose body does not parse into CloudStorageToken ends with -1
            // 'failed to parse'.
            val token = response.parse(CloudStorageToken::class.java)
            if (token == null) {
                TgLogger.infoWithProcess(MODULE, "[requireToken] failed to parse token")
                postResult(Resp.error(-1, "failed to parse"), consumer)
            } else {
                TgLogger.infoWithProcess(MODULE, "[requireToken] success.")
                uploadWithToken(context, token, consumer)
            }
        } else {
            TgLogger.infoWithProcess(
                MODULE,
                "[requireToken] error ${response.code}, ${response.message}."
            )

            // A failed token request is reported with the server's code and message, or -1 and an
            // empty message when they are null.
            postResult(
                Resp.error(
                    response.code ?: -1,
                    response.message ?: ""
                ), consumer
            )
        }
    }

    private fun uploadWithToken(
        context: Context,
        cloudStorageToken: CloudStorageToken,
        consumer: Consumer<Resp<String>>
    ) {
        // Export and upload run on a worker thread, not on whichever thread delivered the token
        // response.
        ThreadUtils.execute { uploadToOss(context, consumer, cloudStorageToken) }
    }

    private fun uploadToOss(
        context: Context,
        consumer: Consumer<Resp<String>>,
        cloudStorageToken: CloudStorageToken
    ) {
        TgLogger.infoWithProcess(MODULE, "[uploadInternal] ...")
        // A null file and a missing file each end the upload with -1 and their own message; the
        // size log rounds down to whole KB.
        val zip = XLogProxy.exportLogFile(context)
        if (zip == null) {
            TgLogger.infoWithProcess(MODULE, "[uploadInternal] zip error: file null")
            postResult(Resp.error(-1, "zip error: file null"), consumer)
            return
        } else if (!zip.exists()) {
            TgLogger.infoWithProcess(MODULE, "[uploadInternal] zip error: file not exist")
            postResult(Resp.error(-1, "zip error: file not exist"), consumer)
            return
        } else {
            TgLogger.infoWithProcess(
                MODULE,
                "[uploadInternal] zip success, file size = ${zip.length() / 1024} KB"
            )
        }

        try {
            val provider = OSSStsTokenCredentialProvider(
                cloudStorageToken.accessKeyId,
                cloudStorageToken.accessKeySecret,
                cloudStorageToken.securityToken
            )
            val oss = OSSClient(context, cloudStorageToken.endPoint, provider)
            // The key is rootPath, a slash, the local time as yyyy-MM-dd_HH-mm-ss, then .zip, so
            // uploads in different seconds get different keys; a null rootPath appears as the text
            // null.
            val timestamp =
                SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(Date())
            val rootPath = "${cloudStorageToken.rootPath}/$timestamp"
            val response = oss.putObject(
                PutObjectRequest(
                    cloudStorageToken.bucket,
                    "$rootPath.zip",
                    zip.absolutePath
                )
            )

            TgLogger.infoWithProcess(MODULE, "[uploadInternal] upload result: ")
            TgLogger.infoWithProcess(MODULE, "[uploadInternal]         statusCode: ${response?.statusCode}")
            TgLogger.infoWithProcess(MODULE, "[uploadInternal]         e-tag: ${response?.eTag}")
            TgLogger.infoWithProcess(MODULE, "[uploadInternal]         requestId: ${response?.requestId}")
            TgLogger.infoWithProcess(
                MODULE,
                "[uploadInternal]         header: ${response?.responseHeader}"
            )

            // Only status 200 counts as success; any other status is reported with that status as
            // the error code.
            if (HttpURLConnection.HTTP_OK == response?.statusCode) {
                // Every 'app-log/' is removed: app-log/u1/<time> gives the label u1/<time>, and a
                // path without it is returned unchanged.
                val label = rootPath.replace("app-log/", "")
                postResult(
                    Resp.success(label), consumer
                )

                // The throttle window starts only here, after a successful upload, so a failed
                // attempt does not block the next call.
                context.getSharedPreferences(
                    SP_NAME,
                    Context.MODE_PRIVATE
                ).edit().apply {
                    putLong(KEY_LAST_UPLOAD_TIME, System.currentTimeMillis())
                    apply()
                }

                TgLogger.infoWithProcess(MODULE, "[uploadInternal] label = $label")
                TgLogger.infoWithProcess(MODULE, "[uploadInternal] SUCCESS.")
            } else {
                postResult(
                    Resp.error(
                        response?.statusCode ?: -1,
                        "upload error: ${response.statusCode}"
                    ), consumer
                )
                TgLogger.infoWithProcess(MODULE, "[uploadInternal] FAILED.")
            }
        } catch (e: Throwable) {
            // Any throwable from building the client or from putObject becomes -1 with the
            // exception text.
            TgLogger.infoWithProcess(MODULE, "[uploadInternal] upload error: $e")
            postResult(Resp.error(-1, "upload error: $e"), consumer)
        }
    }

    /**
     * Posting means the consumer runs on the main thread for every result, including the early
     * throttle error raised on the caller's thread.
     */
    private fun postResult(resp: Resp<String>, consumer: Consumer<Resp<String>>) {
        mainHandler.post {
            acceptResult(consumer, resp)
        }
    }

    private fun acceptResult(
        consumer: Consumer<Resp<String>>,
        resp: Resp<String>
    ) {
        consumer.accept(resp)
    }
}
