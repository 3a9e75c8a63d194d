/*
 * Runs access-point network configuration for the device passed in through the intent, then polls
 * for its match result until a device uuid comes back. configure() reads the identity, Wi-Fi SSID
 * and password extras and starts DeviceApNetworkConfigure. Its success callback keeps the token in
 * bindToken and schedules query() on queryHandler after QUERY_DURATION. query() reschedules itself
 * on each error and finishes with the uuid and result 1 on success, while an AP failure or the end
 * of the base-class countdown finishes with result 2. onDestroy stops the configurator and drops
 * any pending query.
 */
package com.brirolin.feature.device.binding.configure

import android.content.Intent
import android.os.Handler
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.createMainHandler
import com.brirolin.base.toolkit.finishWithResult
import com.brirolin.base.toolkit.isAlive
import com.brirolin.base.toolkit.postToMainThread
import com.brirolin.base.toolkit.removeAllCallbacks
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.module.add.configure.DeviceApNetworkConfigure
import com.brirolin.module.add.match.DeviceMatchQuery
import com.tg.appcommon.android.TgLogger
import com.tg.data.http.entity.DeviceMatchBean

@Destination(
    url = "router://brirolin-ai/binding/network/configure/ap",
    description = "设备添加|AP配网"
)
internal class DeviceBindingApConfigureActivity : DeviceBindingNetworkConfigureActivity() {
    private var deviceApNetworkConfigure: DeviceApNetworkConfigure? = null
    /**
     * Token handed back by a successful AP configuration; query() sends it, so it is set before
     * the first query is scheduled.
     */
    private var bindToken = ""
    private var searchedDeviceIdentity = ""
    private var selectedWiFiSsid = ""
    private var selectedWiFiPwd = ""
    /**
     * Main-thread handler that holds the pending query() retries; clearing it in onDestroy or
     * after a match ends the polling chain.
     */
    private val queryHandler: Handler = createMainHandler()
    override fun configure() {
        searchedDeviceIdentity =
            intent.getStringExtra("param_searched_device_identity") ?: ""
        selectedWiFiSsid = intent.getStringExtra("param_selected_wifi_ssid") ?: ""
        selectedWiFiPwd = intent.getStringExtra("param_selected_wifi_password") ?: ""

        TgLogger.infoWithProcess(TAG, "[configure] searchedDeviceIdentity = $searchedDeviceIdentity")
        connectDeviceAp()
    }

    override fun onDestroy() {
        super.onDestroy()
        deviceApNetworkConfigure?.stop()
        queryHandler.removeAllCallbacks()
    }

    private fun connectDeviceAp() {
        TgLogger.infoWithProcess(TAG, "[connectDeviceAp] ")
        deviceApNetworkConfigure = DeviceApNetworkConfigure.create(
            this,
            HttpConfigurations.getInstance().userId,
            searchedDeviceIdentity,
            null,
            selectedWiFiSsid,
            selectedWiFiPwd,
            object : DeviceApNetworkConfigure.ConfigureCallback {
                override fun onSuccess(token: String?) {
                    TgLogger.infoWithProcess(TAG, "[connectDeviceAp][onSuccess] token = $token")
                    // A null token schedules no query, so the screen then stays open until the
                    // countdown ends and onConfigureTimeout reports result 2.
                    token?.let {
                        bindToken = it
                        // The first query waits QUERY_DURATION (5000 ms), the same delay every
                        // later retry uses.
                        queryHandler.postDelayed({
                            query()
                        }, QUERY_DURATION)
                    }
                }

                override fun onFailed(errorCode: Int) {
                    TgLogger.infoWithProcess(TAG, "[connectDeviceAp][onFailed] errorCode = $errorCode")
                    // A configuration failure ends the screen at once with result 2, the same code
                    // the timeout path returns.
                    finishWithResult(Intent().putExtra(
                            "param_device_binding_result",
                            2
                        )
                    )
                }
            }
        )
        deviceApNetworkConfigure?.start()
    }

    // Polls the match result with the bind token until the device reports in or the countdown ends
    private fun query() {
        TgLogger.infoWithProcess(TAG, "[query] bindToken = $bindToken")
        DeviceMatchQuery.getInstance().queryDeviceMatch(bindToken, object : DeviceMatchQuery.MatchCallback {
            override fun onError(code: Int, msg: String?) {
                // Errors keep retrying every 5 s without checking isTimeout; the chain stops only
                // when the activity is no longer alive or its handler is cleared.
                if (!this@DeviceBindingApConfigureActivity.isAlive()) {
                    return
                }
                TgLogger.infoWithProcess(TAG, "[query][onError] code = $code =, msg = $msg")
                queryHandler.postDelayed({
                    query()
                }, QUERY_DURATION)
            }

            override fun onSuccess(match: DeviceMatchBean?) {
                if (!this@DeviceBindingApConfigureActivity.isAlive()) {
                    return
                }
                // A match that arrives after the countdown ran out is dropped, since
                // onConfigureTimeout has already reported result 2.
                if (isTimeout()) {
                    return
                }
                // Posted to the main thread so the handler cleanup and finish run there, whatever
                // thread delivers the callback.
                postToMainThread {
                    // A null match or uuid still finishes with result 1, but with an empty uuid.
                    val uuid = match?.uuid ?: ""
                    TgLogger.infoWithProcess(TAG, "[query][onSuccess] uuid = $uuid")
                    // Stops both the countdown and any queued query, so neither fires after the
                    // result is set.
                    cancelCountdown()
                    queryHandler.removeAllCallbacks()
                    finishWithResult(Intent().apply {
                            putExtra("param_device_uuid", uuid)
                            putExtra("param_device_binding_result", 1)
                        }
                    )
                }
            }
        })
    }

    override fun onConfigureTimeout() {
        finishWithResult(Intent().apply {
            putExtra(
                "param_device_binding_result",
                2
            )
        })
    }

    private companion object {
        private const val QUERY_DURATION = 5000L
        private const val TAG = "_DeviceBinding__DeviceBindingApConfigureActivity_"
    }
}
