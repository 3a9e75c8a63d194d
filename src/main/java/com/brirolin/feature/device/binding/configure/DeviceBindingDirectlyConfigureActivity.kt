/*
 * Binds a known device uuid directly, retrying the bind request every QUERY_DURATION on errors
 * while the base-class countdown runs. configure() reads the uuid extra and calls binding();
 * success finishes with the uuid and result 1. The device-bound error code stops the retries and
 * the countdown and goes straight to onConfigureTimeout. onConfigureTimeout picks its result from
 * lastErrorCode: 3 for that code and 2 otherwise.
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
import com.brirolin.module.add.bind.DeviceBinding
import com.tg.appcommon.android.TgLogger
import com.tg.data.http.entity.BindDeviceBean

@Destination(
    url = "router://brirolin-ai/binding/network/configure/directly",
    description = "设备添加|直接绑定"
)
internal class DeviceBindingDirectlyConfigureActivity : DeviceBindingNetworkConfigureActivity() {

    private var deviceUuid = ""
    private var queryHandler: Handler = createMainHandler()
    /**
     * Starts at 2, so a timeout with no recorded error reports the plain failure result.
     */
    private var lastErrorCode = 2
    override fun configure() {
        deviceUuid = intent.getStringExtra("param_device_uuid") ?: ""
        TgLogger.infoWithProcess(TAG, "[configure] ")
        binding()
    }

    override fun onConfigureTimeout() {
        // Example: a last error of 51934 gives 3; any other code, or none yet, gives 2.
        val result =
            if (ERROR_CODE_DEVICE_BOUND == lastErrorCode) 3 else 2
        Intent().apply {
            putExtra("param_device_binding_result", result)
        }.run {
            finishWithResult(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        queryHandler.removeAllCallbacks()
    }

    // Retries binding every QUERY_DURATION until it succeeds, the device is already bound or the countdown ends
    private fun binding() {
        DeviceBinding.getInstance().bindDevice(deviceUuid, object : DeviceBinding.BindCallback {
            override fun onError(code: Int, msg: String?) {
                if (!this@DeviceBindingDirectlyConfigureActivity.isAlive()) {
                    return
                }
                lastErrorCode = code
                // Already bound is final: pending retries and the countdown are cancelled before
                // reporting, so no later tick or retry can finish the screen a second time.
                if (ERROR_CODE_DEVICE_BOUND == code) {
                    queryHandler.removeAllCallbacks()
                    cancelCountdown()
                    onConfigureTimeout()
                } else {
                    if (!isTimeout()) {
                        // Clearing first keeps at most one retry queued.
                        queryHandler.removeAllCallbacks()
                        queryHandler.postDelayed({
                            binding()
                        }, QUERY_DURATION)
                    }
                }
            }

            override fun onSuccess(bean: BindDeviceBean?) {
                // Clears pending retries even when the activity is gone or has timed out, so a
                // late success still ends the loop.
                queryHandler.removeAllCallbacks()
                if (!this@DeviceBindingDirectlyConfigureActivity.isAlive()) {
                    return
                }
                if (isTimeout()) {
                    return
                }
                postToMainThread {
                    cancelCountdown()
                    Intent().apply {
                        putExtra("param_device_uuid", deviceUuid)
                        putExtra("param_device_binding_result", 1)
                    }.run {
                        finishWithResult(this)
                    }
                }
            }
        })
    }

    private companion object {

        private const val QUERY_DURATION = 5000L

        private const val ERROR_CODE_DEVICE_BOUND = 51934

        private const val TAG = "_DeviceBinding__DeviceBindingDirectlyConfigureActivity_"
    }
}
