/*
 * A Gson model of one push category switch, where JSON tag, name and status map to these fields.
 */
package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName

data class PushSwitch(
    @SerializedName("tag") var categoryLabel: String? = "",
    @SerializedName("name") var categoryName: String? = "",
    @SerializedName("status") var enable: Boolean? = false
)
