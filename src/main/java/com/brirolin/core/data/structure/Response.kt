/*
 * Holds a JSON reply by mapping the keys ok, code, msg, data and status onto nullable fields, with
 * data typed by the payload parameter T.
 */
package com.brirolin.core.data.structure

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class Response<T>(
    @SerializedName("ok")
    var ok: Int? = 0,
    @SerializedName("code")
    val code: Int? = 0,
    @SerializedName("msg")
    val msg: String? = null,
    @SerializedName("data")
    val data: T? = null,
    @SerializedName("status")
    val status: String? = null
)
