/*
 * Polls the backend for the device that matched a binding configuration, putting the
 * configuration's header line in the status path. startQuery cancels any earlier run, sets a
 * main-thread timeout and sends the first query. Each failed response schedules another query
 * after a fixed delay. The first successful response with a body stops polling and reports the
 * matched device id. The timeout reports the last recorded error code and message. cancel clears
 * both handlers and sets a flag that makes late responses be ignored.
 */
package com.brirolin.feature.binding.query

import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.google.gson.annotations.SerializedName
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.data.structure.Resp
import com.brirolin.feature.binding.prepare.BindingConfigParser
import com.tg.appcommon.android.TgLogger
import io.reactivex.disposables.Disposable

class DeviceBindingQuery() {
    companion object {
        @Deprecated(message = "No need(surface shows)")
        private const val TIMEOUT_MS = 90000L

        @Deprecated(message = "No need(surface shows)")
        private const val RETRY_DELAY_MS = 5000L

        @Deprecated(message = "No need(surface shows)")
        private const val TAG = "DeviceBindingQuery_"

        @Deprecated(message = "No need(surface shows)")
        private const val MATCHING_PATH = "/device/matching"
    }

    fun cancel() {
        cancelled = true
        retryHandler.removeCallbacksAndMessages(null)
        timeoutHandler.removeCallbacksAndMessages(null)
        if (disposable?.isDisposed == false) {
            disposable?.dispose()
        }
    }

    fun startQuery(bindingConfiguration: String, callback: Consumer<Resp<String>>) {
        cancel()
        // cancel() sets the flag, so it must be cleared before the new run or every response would
        // be dropped.
        cancelled = false
        timeoutHandler.postDelayed({ handleTimeout(callback) }, timeoutMs)
        queryStatus(bindingConfiguration, callback)
    }

    private var cancelled = false
    private var disposable: Disposable? = null
    /**
     * Read only when startQuery sets the timeout, so a change takes effect at the next start.
     */
    var timeoutMs = TIMEOUT_MS
    private val retryHandler = Handler(Looper.getMainLooper())
    private val timeoutHandler = Handler(Looper.getMainLooper())
    /**
     * These defaults are reported if no attempt has failed yet; each failed response overwrites
     * them, so the timeout reports the latest backend error.
     */
    private var errorCode = 6
    private var errorMessage = "binding timeout"

    private fun queryStatus(bindingConfiguration: String, callback: Consumer<Resp<String>>) {
        val header = BindingConfigParser.getHeader(bindingConfiguration)
        TgLogger.infoWithProcess("DeviceBindingQuery_", "[query] $header")
        RequestFactory.newBuilder().setPath("v2/device/pre-bind/status/$header")
            .post { response: HttpResponse ->
                handleStatusResponse(
                    bindingConfiguration, callback, response
                )
            }
    }

    private fun handleStatusResponse(
        bindingConfiguration: String, callback: Consumer<Resp<String>>, response: HttpResponse
    ) {
        // Removing pending retries first leaves at most one retry queued even when responses
        // overlap.
        retryHandler.removeCallbacksAndMessages(null)
        if (cancelled) {
            return
        }
        // A successful response with null data goes to the retry branch, like an error.
        if (response.isSuccess() && response.data != null) {
            timeoutHandler.removeCallbacksAndMessages(null)
            cancel()
            val match = response.parse(Match::class.java)
            TgLogger.infoWithProcess(TAG, "[query][success] resp = ${response.data}")
            val matchedId = match?.deviceId
            if (matchedId != null) {
                callback.accept(Resp.success(matchedId))
            } else {
                // A body without device_id ends the query with the stored error, which is still 6
                // and "binding timeout" if no earlier attempt failed.
                callback.accept(Resp.error<String>(errorCode, errorMessage))
            }
        } else {
            errorCode = response.code ?: -1
            errorMessage = response.message ?: ""
            // With the 5000 ms delay and the default 90000 ms timeout, about 18 attempts fit
            // before the deadline, fewer when requests are slow.
            retryHandler.postDelayed({ retryStatusQuery(bindingConfiguration, callback) }, RETRY_DELAY_MS)
            TgLogger.infoWithProcess(TAG, "[query][error] $errorCode, $errorMessage")
        }
    }

    private fun handleTimeout(callback: Consumer<Resp<String>>) {
        // Cancelling first makes a response that arrives after the deadline be ignored and stops
        // any queued retry.
        cancel()
        callback.accept(Resp.error<String>(errorCode, errorMessage))
    }

    private fun retryStatusQuery(bindingConfiguration: String, callback: Consumer<Resp<String>>) {
        queryStatus(bindingConfiguration, callback)
    }

    private data class Match(
        @SerializedName("device_id")
        var deviceId: String? = ""
    )

}
