/*
 * Builds a device binding configuration for the signed-in user. prepareBinding checks for a user
 * id and requests a pre-bind token from the backend, sending the device time zone. On success it
 * passes the Wi-Fi name, password, user id and token to BindTokenHelper. The result or any error
 * reaches the caller's consumer as a Resp.
 */
package com.brirolin.feature.binding.prepare

import android.text.TextUtils
import androidx.core.util.Consumer
import app.auth.AuthManager
import com.google.gson.annotations.SerializedName
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.data.structure.Resp
import bindtoken.BindTokenHelper
import java.util.TimeZone

object DeviceBindingPreparer {

    private fun requestPreBind(consumer: Consumer<Resp<String>>) {
        // The value is the short standard-time name, then a comma, then the zone id, for example
        // "CET,Europe/Berlin"; passing false to getDisplayName leaves out daylight time.
        val tz = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + "," + TimeZone.getDefault().id
        val request = RequestFactory.newBuilder().setPath("/v2/device/pre-bind").putParam("tz", tz)
        request.post { response: HttpResponse -> handleTokenResponse(consumer, response) }
    }

    private fun onPreBindResult(wifiName: String, wifiPassword: String, currentUserId: Int, consumer: Consumer<Resp<String>>, token: Resp<String>) {
        // Only a successful Resp with non-empty data produces a configuration; anything else is
        // forwarded unchanged, so an error keeps its code and message.
        if (token.success && !TextUtils.isEmpty(token.data)) {
            val prepareToken = token.data ?: ""
            val configuration = BindTokenHelper.buildResult(wifiName, wifiPassword, currentUserId.toString(), prepareToken)
            consumer.accept(Resp.success(configuration))
        } else {
            consumer.accept(token)
        }
    }

    private fun handleTokenResponse(consumer: Consumer<Resp<String>>, response: HttpResponse) {
        if (response.isSuccess()) {
            val preBinding = response.parse(PreBindingResp::class.java)
            val token = preBinding?.token
            // A null parse result or a missing token becomes error -1, and a failed response with
            // no code is also reported as -1.
            if (token != null) {
                consumer.accept(Resp.success(token))
            } else {
                consumer.accept(Resp.error(-1, "token response empty"))
            }
        } else {
            consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
        }
    }

    fun prepareBinding(wifiName: String, wifiPassword: String, consumer: Consumer<Resp<String>>) {
        val currentToken = AuthManager.currentToken
        val currentUserId = currentToken?.id ?: 0
        // A missing auth token and a user id of 0 are treated alike, and no request is sent.
        if (currentUserId == 0) {
            consumer.accept(Resp.error(-1, "token not configured"))
        } else {
            requestPreBind { token: Resp<String> -> onPreBindResult(wifiName, wifiPassword, currentUserId, consumer, token) }
        }
    }

    /**
     * Gson target for the pre-bind response body, mapping the token and expires_in fields.
     */
    private data class PreBindingResp(
        @SerializedName("token")
        var token: String? = "",
        @SerializedName("expires_in")
        var expiresInSeconds: String? = ""
    )
}
