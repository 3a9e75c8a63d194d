/*
 * Gson model of a device's current firmware, with backend key names given by @SerializedName.
 */
package com.brirolin.core.device.manage.version

import com.google.gson.annotations.SerializedName

data class CurrentVersion (

    @SerializedName("model_id")
    var id: String? = "",

    @SerializedName("version")
    var version: String? = "",

    @SerializedName("sdkver")
    var sdkVersion: Int? = 0

) {
    /**
     * Spells the three fields out by hand in the same form a data class would generate.
     */
    override fun toString(): String {
        return "CurrentVersion(" +
                "id=$id, " +
                "version=$version, " +
                "sdkVersion=$sdkVersion)"
    }
}
