package com.tg.app.activity.device.doorlock

import app.videocall.DestinationResolver
import app.videocall.VideoChatLauncher
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceTypeHelper

/**
 * Registers lock-bell-specific destination rules with [VideoChatLauncher].
 *
 * Registers a [DestinationResolver] that routes lock bell devices
 * to [LockBellVideoChatActivity]; other devices resolve to null.
 */
object VideoChatActivityRegistrar {

    /**
     * Until this runs, the lock bell rule is not consulted when a video chat destination is
     * resolved.
     */
    fun register() {
        // Lock bell device types resolve to LockBellVideoChatActivity. Returning null means this
        // rule picks no destination for the device.
        VideoChatLauncher.registerDestinationRule(object : DestinationResolver {
            override fun resolveClass(deviceItem: DeviceItem): Class<*>? {
                return if (DeviceTypeHelper.isLockBell(deviceItem.device_type)) {
                    LockBellVideoChatActivity::class.java
                } else {
                    null
                }
            }
        })
    }
}
