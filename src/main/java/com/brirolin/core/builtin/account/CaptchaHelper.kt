/*
 * Sends the verification-code requests and shows the captcha dialog. Each outcome becomes a Ret or
 * Resp passed to the caller's Consumer. Failed replies carry the server's code and message, or -1
 * and an empty string when those are missing. showCaptcha takes its captcha id from the appKey
 * shared in the companion, and the validate token it returns is what sendVerifyCode can later send
 * as robotCheckResult.
 */
package com.brirolin.core.builtin.account

import android.content.Context
import android.text.TextUtils
import androidx.core.util.Consumer
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.Captcha.CloseType
import com.netease.nis.captcha.CaptchaConfiguration
import com.netease.nis.captcha.CaptchaConfiguration.LangType
import com.netease.nis.captcha.CaptchaConfiguration.ModeType
import com.netease.nis.captcha.CaptchaListener
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import java.util.Locale

class CaptchaHelper {

    /**
     * Reports only whether the server accepted the code for this account and scene, with no
     * response body.
     */
    fun verifyCode(
        accountName: String,
        scene: String="",
        code: String="",
        consumer: Consumer<Ret>
    ) {
        RequestFactory.newBlankBuilder()
            .setPath("/msg/verify-code")
            .putParam("username", accountName)
            .putParam("scene", scene)
            .putParam("code", code)
            .post {
                if (it.isSuccess()) {
                    consumer.accept(Ret.success())
                } else {
                    val code = it.code ?: -1
                    consumer.accept(Ret.error(code, it.message ?: ""))
                }
            }
    }

    /**
     * A successful reply is parsed into RequireVerificationCodeResp. If the body parses to null,
     * it is reported as error -1, so success is only reported with a parsed body.
     */
    fun sendVerifyCode(
        accountName: String = "",
        scene: String,
        phoneAreaCode: String = "",
        token: String = "",
        robotCheckResult: String = "",
        consumer: Consumer<Resp<RequireVerificationCodeResp>>
    ) {
        RequestFactory.newBuilder()
            .setPath("/v2/msg/send-code")
            .putParam("username", accountName)
            .setIgnoreAuthorization(true)
            .putParam("scene", scene)
            .putParam("area_code", phoneAreaCode)
            .putParam("token", token)
            .putParam("robot_check", robotCheckResult)
            .post {
                if (it.isSuccess()) {
                    val resp = it.parse(RequireVerificationCodeResp::class.java)
                    if (resp == null) {
                        consumer.accept(Resp.error(-1, "error while parse"))
                    } else {
                        consumer.accept(Resp.success(resp))
                    }
                } else {
                    val code = it.code ?: -1
                    consumer.accept(Resp.error(code, it.message ?: ""))
                }
            }
    }

    companion object {
        /**
         * The captcha configuration below reads this value as its captcha id.
         */
        private var appKey: String = "YOUR_CAPTCHA_ID"
        /**
         * appKey lives in the companion, so this changes the captcha id for every CaptchaHelper,
         * and it affects only showCaptcha calls made afterwards.
         */
        fun setAppKey(id: String) {
            appKey = id
        }
    }

    fun showCaptcha(context: Context,consumer: Consumer<Resp<String>>) {
        // A device language of "en" becomes "EN", so the lookup below asks for a constant named
        // LANG_EN.
        var lang = Locale.getDefault().language.uppercase(Locale.getDefault())
        var type = LangType.LANG_ZH_CN
        // Fall back to Simplified Chinese when the device language has no matching LangType
        runCatching { type = LangType.valueOf("LANG_$lang") }
        val config = CaptchaConfiguration.Builder().mode(ModeType.MODE_INTELLIGENT_NO_SENSE)
            .captchaId(appKey).languageType(type).listener(object : CaptchaListener {
                // Only a result of exactly "true" counts as passed, and the validate token becomes
                // the success data. Any other result reports -1 with the message.
                override fun onValidate(result: String, validate: String, msg: String) {
                    if (TextUtils.equals("true", result)) {
                        consumer.accept(Resp.success(validate))
                    } else {
                        consumer.accept(Resp.error(-1, msg))
                    }
                }

                override fun onError(code: Int, msg: String) {
                    consumer.accept(Resp.error(code, msg))
                }

                // onClose and onReady do nothing, so only onValidate and onError call the
                // consumer.
                override fun onClose(closeType: CloseType) {
                }

                override fun onReady() {
                }
            }).build(context)
        // The configuration built by this call is passed to init before validate, so each call
        // supplies its own language, id and listener.
        Captcha.getInstance().init(config).validate()
    }
}
