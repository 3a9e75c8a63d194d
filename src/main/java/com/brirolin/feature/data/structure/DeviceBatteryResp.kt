package com.brirolin.feature.data.structure

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

/**
 * Battery of one device: charge (qoe), charging and low-battery flags.
 */
@NotProguard
data class DeviceBatteryResp(
    @SerializedName("qoe") var qoe: Int,
    @SerializedName("charging") var charging: Int,
    @SerializedName("low_battery") var lowBattery: Int,
)
