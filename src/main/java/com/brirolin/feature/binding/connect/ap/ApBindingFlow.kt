/*
 * Drives AP binding in two stages: ApConnector joins the named AP, then ApBindingController sends
 * the binding configuration over it. The password given to connect is kept and reused by the
 * binding step. disconnect cancels both pending connection polls and any running binding task.
 */
package com.brirolin.feature.binding.connect.ap

import android.content.Context
import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Ret

class ApBindingFlow(private val context: Context, private val apName: String) {

    private val apConnector: ApConnector = ApConnector(context)
    private val binder: ApBindingController = ApBindingController(context)
    private var apPassword = ""

    fun isApConnected(): Boolean {
        return apConnector.isConnectedTo(apName)
    }

    fun connect(apPassword: String?, callback: Consumer<Ret>) {
        this.apPassword = apPassword ?: ""
        apConnector.callback = callback
        apConnector.startConnect(apName, apPassword)
    }

    fun disconnect() {
        apConnector.cancelPending()
        binder.cancelBinding()
    }

    fun bind(bindingConfiguration: String, callback: Consumer<Ret>) {
        bindWithPassword(null, bindingConfiguration, callback)
    }

    /**
     * Connects first and starts binding only on a successful Ret; a failed connect Ret is passed
     * on unchanged. bind passes null, which connect stores as an empty password.
     */
    fun bindWithPassword(apPassword: String? = "", bindingConfiguration: String, callback: Consumer<Ret>) {
        connect(apPassword) {
            if (it.success) {
                bindWhenConnected(bindingConfiguration, callback)
            } else {
                callback.accept(it)
            }
        }
    }

    fun bindWhenConnected(bindingConfiguration: String, callback: Consumer<Ret>) {
        // This check runs again so that a direct call without a live connection fails at once with
        // error 5 instead of starting the task.
        if (!isApConnected()) {
            callback.accept(Ret.error(5, "ap not connected"))
            return
        }
        binder.startBinding(bindingConfiguration, apName, apPassword, callback)
    }
}
