/*
 * Holds a page of mapped DeviceItem objects together with the total count.
 */
package com.brirolin.feature.device.query

import com.brirolin.base.toolkit.NotProguard
import com.tg.data.bean.DeviceItem

@NotProguard
data class DevicePaginationResp(
    var total: Int? = 0,
    var devices: List<DeviceItem>? = listOf()
)
