/*
 * A Gson model with start and end strings and a status flag mapped to enable, each nullable,
 * defaulting to empty or false.
 */
package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName

data class PushUndisturbed(
    @SerializedName("start") var start: String? = "",
    @SerializedName("end") var end: String? = "",
    @SerializedName("status") var enable: Boolean? = false
)
