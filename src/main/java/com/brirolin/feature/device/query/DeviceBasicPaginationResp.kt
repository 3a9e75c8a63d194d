/*
 * A page of raw device records read by Gson, with the JSON key "list" filling devices and "total"
 * filling total.
 */
package com.brirolin.feature.device.query

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard
import com.brirolin.feature.data.structure.DeviceBasicResp

@NotProguard
data class DeviceBasicPaginationResp(
    @SerializedName("total") var total: Int? = 0,
    @SerializedName("list") var devices: List<DeviceBasicResp>? = listOf()
)
