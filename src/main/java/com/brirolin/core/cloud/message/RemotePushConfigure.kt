/*
 * Gson fills these remote push settings from global_status, interval, undisturbed and item, and a
 * list of switches stands where the local settings keep tag names.
 */
package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName

data class RemotePushConfigure(
    @SerializedName("global_status")
    var enable: Boolean? = false,

    @SerializedName("interval")
    var interval: Int? = 0,

    @SerializedName("undisturbed")
    var undisturbed: PushUndisturbed? = null,

    @SerializedName("item")
    var switcher: List<PushSwitch>? = null
)
