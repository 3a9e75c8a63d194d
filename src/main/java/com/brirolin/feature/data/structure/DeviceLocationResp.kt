/*
 * Gson-mapped device position: latitude and longitude from the lat and lng keys, plus speed.
 */
package com.brirolin.feature.data.structure

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class DeviceLocationResp(
    @SerializedName("lat") var latitude: Double,
    @SerializedName("lng") var longitude: Double,
    @SerializedName("speed") var speed: Double,
)
