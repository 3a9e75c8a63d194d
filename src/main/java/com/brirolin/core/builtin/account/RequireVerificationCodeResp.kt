/*
 * Gson target for the send-code reply. RegisterManager reads requireRobotCheck to decide whether
 * to show the captcha and resend.
 */
package com.brirolin.core.builtin.account

import com.google.gson.annotations.SerializedName

data class RequireVerificationCodeResp(
    @SerializedName("code") var code: String = "",
    @SerializedName("expires_in") var expiresInSeconds:Int =  0,
    @SerializedName("robot_check") var requireRobotCheck: Boolean = false,
    @SerializedName("account_exist") var accountExist: Boolean = false
)
