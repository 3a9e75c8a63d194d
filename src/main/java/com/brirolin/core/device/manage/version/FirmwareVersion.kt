package com.brirolin.core.device.manage.version

import com.google.gson.annotations.SerializedName

/**
 * Firmware version info.
 *
 * Field semantics:
 * - [current]      : The firmware version currently running on the device
 * - [available]    : The firmware version available for upgrade
 */
data class FirmwareVersion(
    /** Currently running firmware version info */
    @SerializedName("current_version") var current: CurrentVersion? = null,

    /** Available upgrade version info */
    @SerializedName("target_version") var available: AvailableVersion? = null
)
