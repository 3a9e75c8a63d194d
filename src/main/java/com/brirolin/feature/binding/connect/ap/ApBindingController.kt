/*
 * Runs one device AP binding task at a time. Each start stops any running DeviceApNetworkConfigure
 * task and builds a new one from the token, Wi-Fi name and password parsed from the binding
 * configuration, plus the AP credentials. It presets the bind token from the configuration header
 * and starts the task. Results reach the caller as Ret success or Ret error carrying the task's
 * code.
 */
package com.brirolin.feature.binding.connect.ap

import android.content.Context
import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Ret
import com.brirolin.feature.binding.prepare.BindingConfigParser
import com.brirolin.module.add.configure.DeviceApNetworkConfigure

internal class ApBindingController(private val context: Context) {

    private var currentTask: DeviceApNetworkConfigure? = null

    fun startBinding(
        bindingConfiguration: String,
        apName: String,
        apPassword: String?,
        callback: Consumer<Ret>?
    ) {
        currentTask?.stop()

        currentTask = DeviceApNetworkConfigure.create(
            context,
            Integer.parseInt(BindingConfigParser.getToken(bindingConfiguration)),
            apName,
            apPassword,
            BindingConfigParser.getWifiName(bindingConfiguration),
            BindingConfigParser.getWifiPassword(bindingConfiguration),
            object : DeviceApNetworkConfigure.ConfigureCallback {
                override fun onSuccess(deviceId: String?) {
                    callback?.accept(Ret.success())
                }

                override fun onFailed(code: Int) {
                    callback?.accept(Ret.error(code, "failed to post binding configuration"))
                }
            })
        currentTask?.setPresetBindToken(BindingConfigParser.getHeader(bindingConfiguration))
        currentTask?.start()
    }

    fun cancelBinding() {
        currentTask?.stop()
    }
}
