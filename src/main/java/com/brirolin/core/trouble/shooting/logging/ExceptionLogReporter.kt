/*
 * Turns tracker events into exception reports sent to the upload-log host. onEvent and onLog build
 * a map of title, detail and a level, NORMAL or FATAL, and hand it to onCommonEvent. onCommonEvent
 * adds fixed source fields and a millisecond timestamp and posts the map as parameters to
 * /open/exception_report. A failed response is only logged.
 */
package com.brirolin.core.trouble.shooting.logging

import android.text.TextUtils
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.backend.service.request.RequestFactory
import com.tg.app.util.EventTracker
import com.tg.appcommon.android.TgLogger
import api.ApiUrl
import java.text.SimpleDateFormat
import java.util.Date

object ExceptionLogReporter: EventTracker.EventListener {

    private const val MODULE = "LiveTimeLogging_"

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")

    /**
     * Success is silent; a failure only writes the code and message to the log.
     */
    private fun handleResponse(response: HttpResponse) {
        if (!response.isSuccess()) {
            TgLogger.infoWithProcess(
                MODULE,
                "[uploadLog][onResponse][Error] ${response.code} ${response.message}"
            )
        }
    }

    override fun onEvent(title: String?, detail: String?) {
        // A null or empty title or detail drops the event, and this check is what lets the !!
        // below hold.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(detail)) return

        val map = HashMap<String, String>().apply {
            put("title", title!!)
            put("detail", detail!!)
            put("level", "NORMAL")
        }

        onCommonEvent(map)
    }

    override fun onCommonEvent(map: HashMap<String, String>?) {
        val host = ApiUrl.uploadLogHost
        // With no host set the report is dropped, not queued.
        if (TextUtils.isEmpty(host)) {
            TgLogger.infoWithProcess(MODULE, "[uploadLog] empty host")
            return
        }

        // A null map sends nothing; otherwise the caller's map itself gains the extra keys before
        // it is posted.
        map?.let {
            it.put("source", "android")
            it.put("function_module", "APP端")
            it.put("path", "Camera/command")
            val baseLoggingTime = dateFormat.format(Date())
            it["base_logging_time"] = baseLoggingTime

            RequestFactory.newBuilder()
                .setHost(host)
                .setPath("/open/exception_report")
                .putAllParams(it)
                .post {
                    handleResponse(it)
                }
        }
    }

    override fun onLog(title: String?, detail: String?) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(detail)) return

        val map = HashMap<String, String>().apply {
            put("title", title!!)
            put("detail", detail!!)
            put("level", "FATAL")
        }

        onCommonEvent(map)
    }
}
