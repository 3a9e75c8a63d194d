package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

/**
 * 设备在线情况
 */
@NotProguard
data class DeviceOnlineStatus(
    @SerializedName("is_online") var isOnline: Boolean? = false,    //是否在线
    @SerializedName("up_at") var onlineAt: Long? = 0,               //上线时间
    @SerializedName("down_at") var offlineAt: Long? = 0,            //离线时间
)
