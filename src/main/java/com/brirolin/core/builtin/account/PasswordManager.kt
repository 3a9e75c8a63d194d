/*
 * Handles password reset, password change and sending a reset verification code. Reset and change
 * each send one request and map the HttpResponse into a Ret for the consumer. Sending a code goes
 * through CaptchaHelper with the "FORGET" purpose; when the reply's data asks for a robot check, a
 * captcha is shown and, on success, the same request is sent again carrying the captcha result as
 * the robot-check token. This repeats until a reply no longer asks for a check or the captcha
 * fails, and only that final reply, or an error, reaches the consumer.
 */
package com.brirolin.core.builtin.account

import android.content.Context

import androidx.core.util.Consumer

import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret

class PasswordManager {

    /**
     * Posts account name, verification code, new password and area code, which defaults to "86";
     * only success or the failure code and message come back.
     */
    fun resetPassword(
        accountName: String,
        password: String,
        verificationCode: String,
        phoneAreaCode: String = "86",
        consumer: Consumer<Ret>
    ) {
        RequestFactory.newBuilder()
            .setPath("v2/user/pwd/reset")
            .putParam("username", accountName)
            .putParam("code", verificationCode)
            .putParam("pwd", password)
            .putParam("area_code", phoneAreaCode)
            .post { response ->
                handleResetResponse(consumer, response)
            }
    }

    /**
     * Sends only the old and new password, using PATCH rather than POST.
     */
    fun changePassword(
        oldPassword: String,
        newPassword: String,
        consumer: Consumer<Ret>
    ) {
        RequestFactory.newBuilder()
            .setPath("/v2/user/pwd")
            .putParam("old_pwd", oldPassword)
            .putParam("new_pwd", newPassword)
            .patch { response ->
                handleChangePasswordResponse(consumer, response)
            }
    }

    /**
     * The first attempt always goes out with an empty robot-check token.
     */
    fun sendResetCode(
        context: Context,
        accountName: String,
        phoneAreaCode: String = "86",
        consumer: Consumer<Resp<RequireVerificationCodeResp>>
    ) {
        requestForgetCode(context, accountName, phoneAreaCode, "", consumer)
    }

    /**
     * Also re-entered from onRobotCheckResult with the captcha's token; the context is only passed
     * on so a captcha can be shown.
     */
    private fun requestForgetCode(
        context: Context,
        accountName: String,
        phoneAreaCode: String = "86",
        robotCheckToken: String = "",
        consumer: Consumer<Resp<RequireVerificationCodeResp>>
    ) {
        CaptchaHelper().sendVerifyCode(
            accountName,
            "FORGET",
            phoneAreaCode,
            robotCheckResult = robotCheckToken
        ) { resp ->
            handleSendCodeResult(context, consumer, accountName, phoneAreaCode, resp)
        }
    }

    private fun handleSendCodeResult(
        context: Context,
        consumer: Consumer<Resp<RequireVerificationCodeResp>>,
        accountName: String,
        phoneAreaCode: String,
        resp: Resp<RequireVerificationCodeResp>
    ) {
        val data = resp.data
        // If data is null or asks for no check, the reply goes to the consumer unchanged, whether
        // it succeeded or failed.
        if (data != null && data.requireRobotCheck) {
            // a robot check must pass before the code is sent again
            CaptchaHelper().showCaptcha(context) { captchaResp ->
                onRobotCheckResult(
                    context,
                    accountName,
                    phoneAreaCode,
                    consumer,
                    captchaResp
                )
            }
        } else {
            consumer.accept(resp)
        }
    }

    private fun onRobotCheckResult(
        context: Context,
        accountName: String,
        phoneAreaCode: String,
        consumer: Consumer<Resp<RequireVerificationCodeResp>>,
        resp: Resp<*>
    ) {
        if (resp.success) {
            // The captcha result is untyped, so its data is cast to String? as the token, and a
            // null token is sent as an empty string.
            val data = resp.data as String?
            requestForgetCode(context, accountName, phoneAreaCode, data ?: "", consumer)
        } else {
            // Any unsuccessful captcha result is reported with this error -1 and message.
            consumer.accept(Resp.error(-1, "Robot Check Been Canceled"))
        }
    }


    /**
     * Same mapping as handleChangePasswordResponse: a null code becomes -1 and a null message
     * becomes an empty string.
     */
    private fun handleResetResponse(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess()) {
            consumer.accept(Ret.success())
        } else {
            consumer.accept(Ret.error(response.code ?: -1, response.message ?: ""))
        }
    }

    private fun handleChangePasswordResponse(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess()) {
            consumer.accept(Ret.success())
        } else {
            consumer.accept(Ret.error(response.code ?: -1, response.message ?: ""))
        }
    }


}
