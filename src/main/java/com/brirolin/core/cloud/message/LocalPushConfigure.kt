/*
 * Gson maps the JSON keys global_status, interval, undisturbed and tag onto these local push
 * settings, and every field may be null.
 */
package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName

data class LocalPushConfigure(
    @SerializedName("global_status")
    var enable: Boolean? = false,

    @SerializedName("interval")
    var interval: Int? = 0,

    @SerializedName("undisturbed")
    var undisturbed: PushUndisturbed? = null,

    @SerializedName("tag")
    var tagWhichNeedToPush: List<String>? = null
)
