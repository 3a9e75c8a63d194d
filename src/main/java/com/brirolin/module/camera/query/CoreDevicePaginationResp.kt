/*
 * Gson-mapped device page: total count and this page's devices; both nullable because a JSON null
 * overrides the defaults.
 */
package com.brirolin.module.camera.query

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard
import com.brirolin.core.data.structure.Device

@NotProguard
data class CoreDevicePaginationResp(
    @SerializedName("total") var total: Int? = 0,
    @SerializedName("list") var devices: List<Device>? = listOf()
)
