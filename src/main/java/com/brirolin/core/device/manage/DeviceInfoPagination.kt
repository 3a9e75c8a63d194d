package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

/**
 * 分页信息
 */
@NotProguard
data class DeviceInfoPagination(
    @SerializedName("items") var list: List<DeviceInfoBasic>? = null,        //设备列表
    @SerializedName("total") var total: Int? = 0            //设备总数
)
