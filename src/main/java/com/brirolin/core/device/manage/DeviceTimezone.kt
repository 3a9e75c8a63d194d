package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

/**
 * 设备时区信息
 */
@NotProguard
data class DeviceTimezone(
    @SerializedName("tz") var timezone: String? = "",            //时区
    @SerializedName("time") var deviceTime: String? = ""         //设备时间
)
