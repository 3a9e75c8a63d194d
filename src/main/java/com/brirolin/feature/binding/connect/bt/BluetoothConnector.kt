/*
 * Connects to a BLE device and finds a characteristic that the binding payload can be written to,
 * reporting one result through the callback. connect arms an overall timeout and calls
 * connectInternal, which asks the library to connect and discover services. connectInternal
 * repeats straight away while the result is not usable. A connection counts as usable when
 * isConnected holds: the device reports STATE_CONNECTED and a discovery has set both writeService
 * and writeCharacteristic. The connecting flag, cleared by destroy, turns late connect responses
 * into no-ops.
 */
package com.brirolin.feature.binding.connect.bt

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.inuker.bluetooth.library.connect.options.BleConnectOptions
import com.inuker.bluetooth.library.model.BleGattCharacter
import com.inuker.bluetooth.library.model.BleGattProfile
import com.inuker.bluetooth.library.model.BleGattService
import com.inuker.bluetooth.library.BluetoothClientImpl
import com.brirolin.core.data.structure.Ret
import com.tg.appcommon.android.TgLogger
import java.util.UUID

class BluetoothConnector {

    private val bluetoothClient = BluetoothClientImpl.getInstance(null)

    var callback: Consumer<Ret>? = null

    private val timeoutHandler = Handler(Looper.getMainLooper())

    private val connectTimeoutHandler = Handler(Looper.getMainLooper())

    private var connecting = false

    /**
     * Total time connect keeps retrying, 60000 ms by default; it is read when connect schedules
     * its timer.
     */
    var timeoutMs: Long = defaultTimeoutMs

    /**
     * Filled during service discovery and never cleared by destroy, so a value found in an earlier
     * attempt still counts in isConnected.
     */
    var writeCharacteristic: UUID? = null

    var writeService: UUID? = null

    fun destroy() {
        TgLogger.infoWithProcess(TAG, "[destroy] ")
        connecting = false
        connectTimeoutHandler.removeCallbacksAndMessages(null)
        timeoutHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Needs both UUIDs as well as the link state, because a link without a writable characteristic
     * cannot carry the binding payload.
     */
    fun isConnected(bluetoothAddress: String): Boolean {
        return bluetoothClient.getConnectStatus(bluetoothAddress) == BluetoothProfile.STATE_CONNECTED &&
            writeCharacteristic != null &&
            writeService != null
    }

    fun connect(bluetoothAddress: String) {
        TgLogger.infoWithProcess(TAG, "[connect] $bluetoothAddress")
        // Cancels the timer and retries of any earlier connect before new ones are armed.
        destroy()
        connecting = true
        connectTimeoutHandler.postDelayed({
            TgLogger.infoWithProcess(TAG, "[connect] timeout after ${timeoutMs} ms")
            destroy()
            // destroy above has already stopped retries; the error is sent only if the device is
            // not usable now, so in that case this timer sends no callback at all.
            if (!isConnected(bluetoothAddress)) {
                callback?.accept(
                    Ret.error(
                        6,
                        "connect timeout after ${timeoutMs} ms"
                    )
                )
            }
        }, timeoutMs)
        connectInternal(bluetoothAddress)
    }

    private fun connectInternal(bluetoothAddress: String) {
        TgLogger.infoWithProcess(TAG, "[connectInternal] address = $bluetoothAddress")
        // 查询蓝牙的连接状态
        val connectStatus = bluetoothClient.getConnectStatus(bluetoothAddress)
        TgLogger.infoWithProcess(
            TAG,
            "[connectInternal] connectStatus = $connectStatus  (STATE_CONNECTED = 2)"
        )

        // Each library attempt gets 10000 ms to connect and 10000 ms to discover services, all
        // inside the overall timeoutMs.
        val options = BleConnectOptions.Builder()
            .setConnectTimeout(connectTimeoutMs)
            .setServiceDiscoverTimeout(serviceTimeoutMs)
            .build()
        bluetoothClient.connect(bluetoothAddress, options) { code, profile: BleGattProfile ->
            TgLogger.infoWithProcess(TAG, "[connectInternal][onResponse] code = $code")
            // Ignores responses once destroy has run, such as one that arrives after the overall
            // timeout.
            if (!connecting) {
                TgLogger.infoWithProcess(TAG, "[connectInternal][onResponse] ignore.")
                return@connect
            }
            if (code == 0) {
                profile.services?.also { services ->
                    TgLogger.infoWithProcess(TAG, "[connectInternal][onResponse] SUCCESS")
                    // Requests a 256-byte MTU without waiting; the response is only logged and
                    // does not decide success.
                    bluetoothClient.requestMtu(bluetoothAddress, mtuSize) { code, mtu ->
                        TgLogger.infoWithProcess(
                            TAG,
                            "[connectInternal][onResponse] requestMtu response = $code"
                        )
                    }
                    TgLogger.infoWithProcess(TAG, "[connectInternal][onResponse]     services:")
                    for (service: BleGattService in services) {
                        TgLogger.infoWithProcess(
                            TAG,
                            "[connectInternal][onResponse]        bleGattService: ${service.getUUID()}"
                        )
                        service.characters?.also { characters ->
                            for (character: BleGattCharacter in characters) {
                                TgLogger.infoWithProcess(
                                    TAG,
                                    "[connectInternal][onResponse]            character: ${character.uuid}"
                                )
                                val property = character.property
                                TgLogger.infoWithProcess(
                                    TAG,
                                    "[connectInternal][onResponse]                property: $property"
                                )
                                // Selects characteristics that are writable but do not notify.
                                // With the Android constants PROPERTY_WRITE = 8 and
                                // PROPERTY_NOTIFY = 16, a property of 10 (read + write) matches,
                                // while 24 (write + notify) does not.
                                val writeFlag =
                                    (property and BluetoothGattCharacteristic.PROPERTY_WRITE) > 0
                                val notifyFlag =
                                    (property and BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0
                                TgLogger.infoWithProcess(
                                    TAG,
                                    "[connectInternal][onResponse]                    writeFlag: $writeFlag"
                                )
                                TgLogger.infoWithProcess(
                                    TAG,
                                    "[connectInternal][onResponse]                    notifyFlag: $notifyFlag"
                                )
                                // Each match overwrites the previous one, so the last matching
                                // characteristic in service order wins.
                                if (writeFlag && !notifyFlag) {
                                    writeCharacteristic = character.uuid
                                    writeService = service.getUUID()
                                }
                            }
                        }
                    }

                }
            }
            // Evaluated even when code is non-zero, so UUIDs kept from an earlier discovery
            // together with a live link still count as success.
            val connected = isConnected(bluetoothAddress)
            TgLogger.infoWithProcess(
                TAG,
                "[connectInternal][onResponse] writeCharacters = $writeCharacteristic"
            )
            TgLogger.infoWithProcess(
                TAG,
                "[connectInternal][onResponse] writeService = $writeService"
            )
            TgLogger.infoWithProcess(TAG, "[connectInternal][onResponse] connected = $connected")
            if (connected) {
                TgLogger.infoWithProcess(TAG, "[connectInternal][onResponse] notify success")
                callback?.accept(Ret.success())
                // Also cancels the overall timer, so no timeout error follows this success.
                destroy()
            } else {
                //retry
                TgLogger.infoWithProcess(
                    TAG,
                    "[connectInternal][onResponse] failed, retry in ${retryDelayMs} ms"
                )
                // timeoutHandler only carries retries here; clearing it first keeps at most one
                // retry queued. With retryDelayMs = 0 the retry runs as a separate main-looper
                // message instead of nesting inside this response.
                timeoutHandler.removeCallbacksAndMessages(null)
                timeoutHandler.postDelayed({ retryConnect(this, bluetoothAddress) }, retryDelayMs)
            }
        }
        TgLogger.infoWithProcess(TAG, "[connectInternal] request ...")
    }

    companion object {

        private const val TAG = "_DeviceBindingConnectionByBluetooth__Connect_"

        private const val connectTimeoutMs = 10000
        private const val serviceTimeoutMs = 10000

        private const val mtuSize = 256

        private const val retryDelayMs = 0L

        private const val defaultTimeoutMs = 60000L

        /**
         * Restarts one attempt from the companion; it can reach the private connectInternal
         * because a companion may call private members of its class's instances.
         */
        private fun retryConnect(
            connector: BluetoothConnector,
            bluetoothAddress: String
        ) {
            connector.connectInternal(bluetoothAddress)
        }
    }

}
