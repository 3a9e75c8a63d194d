/*
 * Handles signup, account deletion and sending the registration code, which may need a captcha
 * first. register and deleteUser each send one request and turn a failure into its server code and
 * message, with -1 and "" as defaults. sendRegisterCode starts the code request with no
 * robot-check token, and the request then loops through the server and the captcha.
 */
package com.brirolin.core.builtin.account

import android.content.Context
import androidx.core.util.Consumer
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret

class RegisterManager {

    fun deleteUser(consumer: Consumer<Ret>) {
        RequestFactory.newBuilder()
            .setPath("v2/user")
            .delete {
                consumer.accept(
                    if (it.isSuccess()) Ret.success() else {
                        Ret.error(it.code ?: -1, it.message ?: "")
                    }
                )
            }
    }
    /**
     * The area code 86 and country code CN are sent when the caller gives none.
     */
    fun register(
        accountName: String,
        verificationCode: String,
        password: String,
        phoneAreaCode: String = "86",
        countryCode: String = "CN",
        consumer: Consumer<Ret>
    ) {
        RequestFactory.newBuilder()
            .setPath("v2/user/signup")
            .putParam("username", accountName)
            .putParam("code", verificationCode)
            .putParam("pwd", password)
            .putParam("area_code", phoneAreaCode)
            .putParam("country_code", countryCode)
            .post {
                if (it.isSuccess()) {
                    consumer.accept(Ret.success())
                } else {
                    val code = it.code ?: -1
                    consumer.accept(Ret.error(code, it.message ?: ""))
                }
            }
    }

    fun sendRegisterCode(
        context: Context,
        accountName: String,
        phoneAreaCode: String = "86",
        consumer: Consumer<Resp<RequireVerificationCodeResp>>
    ) {
        sendCodeWithRobotCheck(context, accountName, phoneAreaCode, "", consumer)
    }

    // Requests the code; if the server asks for a robot check, shows the captcha and retries with its result
    private fun sendCodeWithRobotCheck(
        context: Context,
        accountName: String,
        phoneAreaCode: String = "86",
        token: String = "",
        consumer: Consumer<Resp<RequireVerificationCodeResp>>
    ) {
        // The token goes out as robot_check, not as the token parameter. phoneAreaCode goes in by
        // position as the area code.
        CaptchaHelper().sendVerifyCode(
            accountName,
            "REGISTER",
            phoneAreaCode,
            robotCheckResult = token) { resp ->
                val requireRobotCheck = resp.data?.requireRobotCheck ?: false
                // An error reply has no data, so it counts as not needing a check and is passed on
                // unchanged.
                if (!requireRobotCheck) {
                    consumer.accept(resp)
                } else {
                    CaptchaHelper().showCaptcha(context) { robotResp ->
                        if (robotResp.success) {
                            // Retries with the captcha's validate token. If the server asks again,
                            // the captcha is shown again, and the loop ends when a reply no longer
                            // asks for a check.
                            sendCodeWithRobotCheck(
                                context,
                                accountName,
                                phoneAreaCode,
                                robotResp.data ?: "",
                                consumer
                            )
                        } else {
                            // Any failed captcha ends the loop with -1, dropping the captcha's own
                            // code and message.
                            consumer.accept(Resp.error(-1, "Robot Check Been Canceled"))
                        }
                    }
                }
            }
    }
}
