/*
 * Renames a device by POSTing its id and new name. It then tells the callback success, or passes
 * on the server's code and message through a Ret.
 */
package com.brirolin.core.device.manage

import androidx.core.util.Consumer
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.data.structure.Ret

object DeviceNameApi {

    /**
     * Both values go as request parameters without checks, so an empty newName is sent unchanged.
     */
    fun renameDevice(deviceId: String, newName: String, callback: Consumer<Ret>) {
        RequestFactory
            .newBuilder()
            .setPath("/v2/device/name")
            .putParam("device_id", deviceId)
            .putParam("name", newName)
            .post { response: HttpResponse -> onRenameResponse(callback, response) }
    }

    private fun onRenameResponse(callback: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess()) {
            callback.accept(Ret.Companion.success())
        } else {
            // Null code and message become 0 and an empty string.
            callback.accept(Ret.Companion.error(response.code ?: 0, response.message ?: ""))
        }
    }
}
