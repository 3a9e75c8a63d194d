/*
 * Builds the debug QR code. It reads the app id and user token from HttpConfigurations and packs
 * them as JSON. It encodes that text with XorBase64Codec, renders it as a square bitmap and hands
 * the result to the callback. launch opens the activity that shows it.
 */
package com.brirolin.core.trouble.shooting.qrcode

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import androidx.core.util.Consumer
import com.google.gson.JsonObject
import com.brirolin.base.toolkit.AppContext
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.data.structure.Resp
import com.brirolin.module.qrcode.scan.QrCodeGenerator

object DebuggingQrcodeHelper {

    fun fetchQrCode(callback: Consumer<Resp<Bitmap>>) {
        val appId = HttpConfigurations.getInstance().appId
        val accessToken = HttpConfigurations.getInstance().userToken
        // If either value is null or empty, the callback gets error -1 and no bitmap is built.
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(accessToken)) {
            callback.accept(Resp.error(-1, "Need to finish SDK init and token configure first !"))
            return
        }

        val json = JsonObject().apply {
            addProperty("app_id", appId)
            addProperty("access_token", accessToken)
        }
        val content = XorBase64Codec.encode(json.toString())

        // The side length equals the screen width in pixels, e.g. a 1080-pixel-wide display gives
        // a 1080x1080 bitmap.
        val screenWidth = AppContext.application.resources.displayMetrics.widthPixels
        val bitmap = QrCodeGenerator.createQrBitmap(content, screenWidth, screenWidth)
        callback.accept(Resp.success(bitmap))
    }

    fun launch(context: Context) {
        context.startActivity(Intent(context, DebuggingQrcodeDisplayActivity::class.java))
    }

}
