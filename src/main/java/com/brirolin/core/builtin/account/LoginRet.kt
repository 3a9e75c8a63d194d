/*
 * Gson target for the login reply: user id, token lifetime in seconds and access token, all
 * nullable.
 */
package com.brirolin.core.builtin.account

import com.google.gson.annotations.SerializedName

data class LoginRet(
    @SerializedName("user_id") var id: Int? = 0,
    @SerializedName("expires_in") var expiresInSeconds:Long? = 0,
    @SerializedName("access_token") var accessToken:String?= "",
)
