/*
 * Removes a device binding by sending a DELETE to a path built from the device id. It then gives
 * the callback either a success Ret or an error Ret carrying the response's code and message.
 */
package com.brirolin.core.device.manage

import androidx.core.util.Consumer
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.data.structure.Ret

object DeviceBindingApi {

    fun unbindDevice(deviceId: String, callback: Consumer<Ret?>) {
        RequestFactory
            .newBuilder()
            .setPath("v2/device/binding/$deviceId")
            .delete { response: HttpResponse -> onUnbindResponse(callback, response) }
    }

    private fun onUnbindResponse(callback: Consumer<Ret?>, response: HttpResponse) {
        if (response.isSuccess()) {
            callback.accept(Ret.Companion.success())
        } else {
            // Null code and message become 0 and an empty string.
            callback.accept(Ret.Companion.error(response.code ?: 0, response.message ?: ""))
        }
    }
}
