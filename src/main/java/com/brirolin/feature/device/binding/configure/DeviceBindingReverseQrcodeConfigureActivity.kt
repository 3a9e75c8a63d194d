/*
 * Polls for a device match on a bind token and returns the device uuid to the caller. configure
 * reads the token and schedules the first query five seconds later on a main-thread handler. Each
 * error schedules another query after the same delay, so polling continues until a success, the
 * inherited timeout, or destruction. Success finishes with binding result 1, and timeout finishes
 * with result 2.
 */
package com.brirolin.feature.device.binding.configure

import android.content.Intent
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.createMainHandler
import com.brirolin.base.toolkit.finishWithResult
import com.brirolin.base.toolkit.isAlive
import com.brirolin.base.toolkit.postToMainThread
import com.brirolin.base.toolkit.removeAllCallbacks
import com.brirolin.module.add.match.DeviceMatchQuery
import com.tg.appcommon.android.TgLogger
import com.tg.data.http.entity.DeviceMatchBean

@Destination(
    description = "设备添加|反向扫码配网",
    url = "router://brirolin-ai/binding/network/configure/reverse-qrcode"
)
class DeviceBindingReverseQrcodeConfigureActivity :
    DeviceBindingNetworkConfigureActivity() {

    private companion object {
        private const val TAG = "_DeviceBinding__${"DeviceBindingReverseQrcodeConfigureActivity"}_"

        /**
         * Delay in milliseconds before the first query and between retries after an error; 5000
         * means 5 seconds.
         */
        private const val QUERY_DURATION = 5000L
    }

    /**
     * Set in configure from the intent extra; a missing extra becomes an empty string, which stops
     * configure before any query is scheduled.
     */
    private var bindToken = ""

    private val queryHandler = createMainHandler()

    override fun configure() {
        bindToken = intent.getStringExtra("param_device_bind_token") ?: ""
        TgLogger.infoWithProcess(TAG, "[configure] bindToken = $bindToken")

        // check's message lambda is inline and runs only when the condition is false, so this
        // return exits configure instead of throwing.
        check(bindToken.isNotEmpty()) { return }

        queryHandler.postDelayed(this::query, QUERY_DURATION)
    }

    private fun query() {
        TgLogger.infoWithProcess(TAG, "[query] bindToken = $bindToken")

        DeviceMatchQuery.getInstance().queryDeviceMatch(
            bindToken,
            object : DeviceMatchQuery.MatchCallback {

                override fun onError(code: Int, msg: String?) {
                    check(this@DeviceBindingReverseQrcodeConfigureActivity.isAlive()) { return }

                    TgLogger.infoWithProcess(TAG, "[onError] code = $code =, msg = $msg")
                    // this::retryQuery refers to the callback object's own method, which calls
                    // query again and creates a fresh callback for the next attempt.
                    queryHandler.postDelayed(
                        this::retryQuery,
                        QUERY_DURATION,
                    )
                }

                override fun onSuccess(bean: DeviceMatchBean?) {
                    check(this@DeviceBindingReverseQrcodeConfigureActivity.isAlive()) { return }
                    // A success that arrives after the countdown has expired is ignored, so the
                    // timeout result stays the only outcome.
                    check(!isTimeout()) { return }

                    postToMainThread {
                        val uuid = bean?.uuid ?: ""
                        TgLogger.infoWithProcess(TAG, "[onSuccess] uuid = $uuid")

                        cancelCountdown()
                        // Clears any queued retry so no further query starts while the activity
                        // finishes.
                        queryHandler.removeAllCallbacks()

                        val intent = Intent().apply {
                            putExtra("param_device_uuid", uuid)
                            putExtra("param_device_binding_result", 1)
                        }
                        finishWithResult(intent)
                    }
                }

                private fun retryQuery() {
                    query()
                }
            },
        )
    }

    override fun onConfigureTimeout() {
        val intent = Intent().apply {
            putExtra("param_device_binding_result", 2)
        }
        finishWithResult(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending queries so a delayed post cannot run query after the activity is
        // destroyed.
        queryHandler.removeAllCallbacks()
    }
}
