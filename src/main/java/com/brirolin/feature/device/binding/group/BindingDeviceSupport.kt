/*
 * Holds the guide and failure texts and images that a device category carries in its extra field.
 */
package com.brirolin.feature.device.binding.group

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

/**
 * Every parameter has a default, so Kotlin provides a no-arg constructor and missing JSON keys
 * stay empty strings.
 */
@NotProguard
public data class BindingDeviceSupport(
    @SerializedName("guideTitle")
    var guideTitle: String? = "",
    @SerializedName("guideDesc")
    var guideDesc: String? = "",
    @SerializedName("guideImage")
    var guideImage: String? = "",
    @SerializedName("guideCheckedText")
    var guideCheckedText: String? = "",
    @SerializedName("failedTitle")
    var failedTitle: String? = "",
    @SerializedName("failedDesc")
    var failedDesc: String? = "",
    @SerializedName("failedImage")
    var failedImage: String? = ""
)
