/*
 * Lock bell call screen that keeps all of the base video chat activity and only supplies a lock UI
 * component with remote unlock.
 */
package com.tg.app.activity.device.doorlock

import android.app.Activity
import com.brirolin.feature.video.call.chat.VideoChatActivity
import com.brirolin.feature.video.call.chat.ui.VideoChatComposeUiComponent
import com.brirolin.module.device.call.databinding.BrirolinActivityDeviceCallBinding
import com.tg.data.bean.DeviceItem

/**
 * Extended VideoChatActivity for door lock bell devices.
 * Overrides createUiComponent to provide LockVideoChatComposeComposeUiComponent
 * which supports remote unlock functionality.
 */
class LockBellVideoChatActivity : VideoChatActivity() {

    override fun createUiComponent(
        activity: Activity,
        device: DeviceItem,
        callTimePoint: Long,
        binding: BrirolinActivityDeviceCallBinding,
        isSupportTumble: Boolean,
        extraMap: String,
    ): VideoChatComposeUiComponent {
        // The component receives the activity's view model; extraMap is not passed on, and the
        // component gives its base an empty string instead.
        return LockVideoChatComposeComposeUiComponent(activity, device, callTimePoint, binding, videoChatComposeViewModel, isSupportTumble)
    }
}
