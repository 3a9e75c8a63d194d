package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

/**
 * 设备缩略图
 */
@NotProguard
data class DeviceThumbnail(
    @SerializedName("image_path") var url: String? = "",            //缩略图链接
    @SerializedName("event_time") var updateAt: Long? = 0           //缩略图更新时间
)
