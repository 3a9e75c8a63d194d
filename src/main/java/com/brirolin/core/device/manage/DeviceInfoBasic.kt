package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

/**
 * 设备基础信息
 */
@NotProguard
data class DeviceInfoBasic(
    @SerializedName("device_id") var deviceId: String? = "",              //设备ID
    @SerializedName("device_name") var deviceName: String? = "",          //设备名称
    @SerializedName("product_name") var productName: String? = "",        //产品名称
    @SerializedName("is_owner") var isOwner: Boolean? = false,            //是否拥有者
    @SerializedName("abilities") var deviceAbilities: String? = "",       //设备能力集
    @SerializedName("attrs") var deviceAttributes: String? = ""           //设备属性
)
