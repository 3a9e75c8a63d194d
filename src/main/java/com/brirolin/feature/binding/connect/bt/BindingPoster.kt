/*
 * Sends a Wi-Fi binding payload to a device through a BLE characteristic write and reports one
 * result through the callback. post parses the configuration string and encodes it into bytes
 * once. It then arms an overall timeout and starts the first write, and postInternal rewrites the
 * same bytes every retryDelayMs while writes fail. Both handlers run on the main looper, and the
 * active flag ties them together: destroy clears it and drops pending posts, so late write
 * responses and queued retries stop.
 */
package com.brirolin.feature.binding.connect.bt

import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.inuker.bluetooth.library.BluetoothClientImpl
import com.brirolin.core.data.structure.Ret
import com.brirolin.feature.binding.prepare.BindingConfigParser
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.TgLogger
import java.util.UUID

class BindingPoster {

    private val bluetoothClient = BluetoothClientImpl.getInstance(null)

    private val retryHandler: Handler = Handler(Looper.getMainLooper())
    var callback: Consumer<Ret>? = null
    private val timeoutHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Read when post schedules its timeout, so a change only applies to the next post; the default
     * is maxTimeoutMs, 30000 ms.
     */
    var timeoutMs: Long = maxTimeoutMs
    /**
     * Code of the most recent write response, put into the timeout error so the caller can see why
     * writes kept failing.
     */
    private var lastResultCode: Int = 0
    private var active: Boolean = false

    fun destroy() {
        TgLogger.infoWithProcess(TAG, "[destroy] ")
        active = false
        timeoutHandler.removeCallbacksAndMessages(null)
        retryHandler.removeCallbacksAndMessages(null)
    }

    fun post(
        bindingConfiguration: String,
        writeService: UUID,
        writeCharacters: UUID,
        bluetoothAddress: String,
        callback: Consumer<Ret>?
    ) {
        // Cancels the timeout and any retry left from an earlier post before new ones are armed.
        destroy()
        active = true
        TgLogger.infoWithProcess(TAG, "[post] address = $bluetoothAddress")
        TgLogger.infoWithProcess(TAG, "[post] service = $writeService")
        TgLogger.infoWithProcess(TAG, "[post] character = $writeCharacters")
        val wifiSsid: String = BindingConfigParser.getWifiName(bindingConfiguration)
        val password: String = BindingConfigParser.getWifiPassword(bindingConfiguration)
        val tgToken: Int = BindingConfigParser.getToken(bindingConfiguration).toInt()
        val tgHeader: String = BindingConfigParser.getHeader(bindingConfiguration)
        TgLogger.infoWithProcess(TAG, "[post] wifiName = $wifiSsid")
        TgLogger.infoWithProcess(TAG, "[post] wifiPwd = ******")
        TgLogger.infoWithProcess(TAG, "[post] userId = $tgToken")
        TgLogger.infoWithProcess(TAG, "[post] bindingToken = ******")

        val data = AVIOCTRLDEFs.EcpQrcodeContent.encodeContent(
            wifiSsid,
            password,
            tgToken,
            tgHeader
        )
        this.callback = callback
        // Bounds the whole retry sequence rather than a single write: with a 30000 ms limit and at
        // least 3000 ms between a failure and the next write, no more than about ten retries can
        // start before this reports error 6.
        timeoutHandler.postDelayed({
            TgLogger.infoWithProcess(TAG, "[post] timeout after ${timeoutMs} ms")
            destroy()
            this.callback?.accept(
                Ret.error(6, "send timeout (internal error = $lastResultCode)")
            )
        }, timeoutMs)
        postInternal(bluetoothAddress, writeService, writeCharacters, data)
    }


    private fun postInternal(
        bluetoothAddress: String,
        writeService: UUID,
        writeCharacters: UUID,
        data: ByteArray
    ) {
        TgLogger.infoWithProcess(TAG, "[postInternal] ...")
        bluetoothClient.write(
            bluetoothAddress,
            writeService,
            writeCharacters,
            data
        ) { code ->
            TgLogger.infoWithProcess(TAG, "[postInternal][onResponse] code = $code")
            // Drops responses that arrive after destroy has run, for example after the timeout has
            // already reported an error.
            if (!active) {
                TgLogger.infoWithProcess(TAG, "[postInternal][onResponse] ignore.")
                return@write
            }
            lastResultCode = code
            if (code == 0) {
                TgLogger.infoWithProcess(TAG, "[postInternal][onResponse] SUCCESS")
                callback?.accept(Ret.success())
                destroy()
            } else {
                //retry
                TgLogger.infoWithProcess(TAG, "[postInternal][onResponse] failed, retry in ${retryDelayMs} ms")
                // Keeps at most one retry pending.
                retryHandler.removeCallbacksAndMessages(null)
                retryHandler.postDelayed({
                    // Re-checked when the retry runs, so no write starts once the poster is
                    // inactive.
                    if (active) {
                        postInternal(bluetoothAddress, writeService, writeCharacters, data)
                    } else {
                        TgLogger.infoWithProcess(TAG, "[postInternal][onResponse] retry ignored.")
                    }
                }, retryDelayMs)
            }
        }
    }

    companion object {
        private const val retryDelayMs = 3000L
        private const val TAG = "_DeviceBindingConnectionByBluetooth__Post_"
        private const val maxTimeoutMs = 30000L
    }

}
