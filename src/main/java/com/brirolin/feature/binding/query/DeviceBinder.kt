/*
 * Binds a device id to the current account by posting to the bind endpoint with an optional name,
 * then reports the outcome as a Ret.
 */
package com.brirolin.feature.binding.query

import androidx.core.util.Consumer
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.data.structure.Ret

object DeviceBinder {

    /**
     * A null name is sent as an empty string.
     */
    fun bindDevice(deviceId: String, name: String? = "", callback: Consumer<Ret>) {
        RequestFactory.newBuilder().setPath("/v2/device/bind/$deviceId").putParam("name", name ?: "").post { response ->
            handleBindResponse(callback, response)
        }
    }

    private fun handleBindResponse(callback: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess()) {
            callback.accept(Ret.success())
        } else {
            // A failed response with no code is reported as 0, not the -1 the pre-bind code uses.
            callback.accept(Ret.error(response.code ?: 0, response.message ?: ""))
        }
    }

}
