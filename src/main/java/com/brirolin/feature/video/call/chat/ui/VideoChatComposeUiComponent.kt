/*
 * Builds the top-level component of a device video call screen, which closes the activity and
 * shows or cancels the call notification in response to the view model, then binds four child
 * components. onCreate logs the bind and pads the root view by the status bar height. It then
 * registers three observers on the shared VideoChatComposeViewModel. Last, it binds the player,
 * loading, response and decoration children in that order. Every child gets the same activity,
 * device, binding and view model, so all of them drive one layout from one source of state.
 */
package com.brirolin.feature.video.call.chat.ui

import android.app.Activity
import com.brirolin.base.toolkit.StatusBarUtils
import com.brirolin.base.toolkit.runDelayed
import com.brirolin.feature.video.call.chat.vm.VideoChatComposeViewModel
import com.brirolin.module.base.ui.architecture.LifecycleUiComponent
import com.brirolin.module.device.call.databinding.BrirolinActivityDeviceCallBinding
import com.tg.appcommon.android.TgLogger
import com.tg.data.bean.DeviceItem
import notification.VideoCallNotification

open class VideoChatComposeUiComponent(
    val activity: Activity,
    val device: DeviceItem,
    val requestMoment: Long,
    val binding: BrirolinActivityDeviceCallBinding,
    val vm: VideoChatComposeViewModel,
    private val isSupportTumble: Boolean,
    private val extraMap: String,
) : LifecycleUiComponent(activity) {

    companion object {
        const val TAG = "_VideoChat_VideoChatUiComponent_"
        /**
         * Gap between a hangup emission and closing the activity. With 2000, the screen stays on
         * for two seconds after the hangup value arrives.
         */
        private const val finishDelayMillis = 2000L
    }

    override fun onCreate() {
        TgLogger.infoWithProcess(
            TAG,
            "[onComponentBind]" +
                    " activity = $activity," +
                    " instance = $this," +
                    " requestMoment = $requestMoment"
        )
        // Top padding equal to the status bar height moves the root's content below the status
        // bar, while the other three sides stay at 0.
        binding.constraintRoot.setPadding(
            0, StatusBarUtils.getStatusBarHeight(activity), 0, 0
        )

        vm.finishSignal.observe(this) {
            activity.finish()
        }

        // Unlike finishSignal, each hangup emission does not close the activity at once: it
        // schedules finish() finishDelayMillis later.
        vm.hangupSignal.observe(this) {
            runDelayed(
                block = {
                    activity.finish()
                },
                delayMillis = finishDelayMillis
            )
        }

        vm.notificationSignal.observe(this) {
            // Only an exact true, while the activity is not finishing, shows the notification with
            // the device name. A value of false or null cancels it, and so does true arriving
            // while the activity is finishing. This means a closing screen does not post a new
            // notification.
            if (it == true && !activity.isFinishing) {
                VideoCallNotification.show(activity, device.name)
            } else {
                VideoCallNotification.cancel(activity)
            }
        }

        bindSubComponents()
    }

    /**
     * isSupportTumble reaches only the player and response children, and requestMoment and
     * extraMap reach only the response child.
     */
    private fun bindSubComponents() {
        bindChildUiComponent(VideoChatPlayerUiComponent(activity, device, binding, vm, isSupportTumble))
        bindChildUiComponent(VideoChatLoadingUiComponent(activity, device, binding, vm))
        bindChildUiComponent(
            VideoChatResponseUiComponent(
                activity, device, requestMoment, binding, vm, isSupportTumble, extraMap
            )
        )
        bindChildUiComponent(VideoChatDecorationUiComponent(activity, device, binding, vm))
    }
}
