/*
 * Combines BluetoothConnector and BindingPoster for one device address. connect finds a writable
 * characteristic, and bind then sends the configuration through it. connectAndBind chains the two,
 * so the caller gets a single result.
 */
package com.brirolin.feature.binding.connect.bt

import android.content.Context
import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Ret

/**
 * 蓝牙配网功能类
 */
class DeviceBindingBluetooth(
    private val context: Context,
    private val bluetoothAddress: String,
) {

    private val connector: BluetoothConnector = BluetoothConnector()
    private val poster: BindingPoster = BindingPoster()

    fun bind(bindingConfiguration: String, callback: Consumer<Ret>) {
        // Fails fast with error 5 instead of posting; a passing check also means both UUIDs read
        // below are non-null.
        if (isConnected().not()) {
            callback.accept(Ret.error(5, "bluetooth not connected"))
            return
        }
        poster.post(
            bindingConfiguration,
            connector.writeService!!,
            connector.writeCharacteristic!!,
            bluetoothAddress
        ) {
            invokeCallback(callback, it)
        }
    }

    fun connect(callback: Consumer<Ret>) {
        connector.callback = callback
        connector.connect(bluetoothAddress)
    }

    /**
     * Stops the timers and retries of both helpers.
     */
    fun destroy() {
        connector.destroy()
        poster.destroy()
    }

    fun connectAndBind(bindingConfiguration: String, callback: Consumer<Ret>) {
        // bind runs only after connect succeeds; any connect error goes straight to the caller.
        connect {
            if (it.success) {
                bind(bindingConfiguration, callback)
            } else {
                callback.accept(it)
            }
        }
    }

    fun isConnected(): Boolean {
        return connector.isConnected(bluetoothAddress)
    }

    companion object {
        const val TAG = "_DeviceBindingConnectionByBluetooth_"

        private fun invokeCallback(callback: Consumer<Ret>, ret: Ret) {
            callback.accept(ret)
        }
    }


}
