/*
 * Shows the call's status overlay, taking values from LiveData on the view model's counting and
 * decoration sub-models: countdown, elapsed duration, battery, signal, bitrate and frame rate.
 * onCreate hides the duration text and enables the top info settings for the device's uuid. It
 * then registers six observers. Each observer passes its value to a private companion function,
 * which takes the component as its first argument and writes to the component's binding. Every
 * observer except the duration one also makes its view visible, so those views appear once their
 * first value arrives.
 */
package com.brirolin.feature.video.call.chat.ui

import android.app.Activity
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.show
import com.brirolin.feature.video.call.chat.vm.VideoChatComposeViewModel
import com.brirolin.module.base.ui.architecture.LifecycleUiComponent
import com.brirolin.module.device.call.R
import com.brirolin.module.device.call.databinding.BrirolinActivityDeviceCallBinding
import com.tg.appcommon.android.ResourceUtil
import com.tg.appcommon.android.TgLogger
import com.tg.data.bean.DeviceItem
import ui.icon.SignalIcons

class VideoChatDecorationUiComponent(
    private val activity: Activity,
    private val device: DeviceItem,
    private val binding: BrirolinActivityDeviceCallBinding,
    private val vm: VideoChatComposeViewModel,
) : LifecycleUiComponent(activity) {

    @Suppress("unused")
    private companion object {
        const val TAG = "_VideoChat_DecorationUiComponent_"

        /**
         * Empty text hides the countdown view. Any other text is shown after the localized
         * countdown label and a space; for example, "00:30" becomes the label, a space, then
         * "00:30".
         */
        private fun updateCountDown(
            lifecycleOwner: VideoChatDecorationUiComponent,
            text: String
        ) {
            if (text.isEmpty()) {
                lifecycleOwner.binding.sessionEndsCountDownTv.gone()
            } else {
                lifecycleOwner.binding.sessionEndsCountDownTv.show()
                lifecycleOwner.binding.sessionEndsCountDownTv.text =
                    lifecycleOwner.activity.getString(R.string.device_call_count_down) + " " + text
            }
        }

        private fun updateDuration(
            lifecycleOwner: VideoChatDecorationUiComponent,
            timeStr: String?
        ) {
            // Only the text is set here, so the duration view keeps the gone state it was given in
            // onCreate.
            lifecycleOwner.binding.chattingDurationTv.text = timeStr
        }

        /**
         * The pair is (isCharging, battery), the order setBatteryLevel takes.
         */
        private fun updateBattery(
            lifecycleOwner: VideoChatDecorationUiComponent,
            pair: Pair<Int, Int>
        ) {
            val isCharging = pair.first
            val battery = pair.second
            lifecycleOwner.binding.cameraPlayerTopInfo.battery.show()
            lifecycleOwner.binding.cameraPlayerTopInfo.setBatteryLevel(isCharging, battery)
        }

        private fun updateSignal(
            lifecycleOwner: VideoChatDecorationUiComponent,
            pair: Pair<Int, Int>
        ) {
            lifecycleOwner.binding.cameraPlayerTopInfo.signalView.show()
            // Only the second element of the pair is used, as the signal level. The icon set
            // depends on whether the device reports itself as a 4G device.
            val signal = pair.second
            SignalIcons.setSignalIcon(
                lifecycleOwner.device.is4GDevice(),
                lifecycleOwner.binding.cameraPlayerTopInfo.signalView,
                signal
            )
        }

        private fun updateSpeed(lifecycleOwner: VideoChatDecorationUiComponent, speed: Float) {
            lifecycleOwner.binding.cameraPlayerTopInfo.speedView.show()

            // The raw bitrate float goes through StringUtils.formatBandwidth before display.
            lifecycleOwner.binding.cameraPlayerTopInfo.speedView.text = StringUtils.formatBandwidth(speed)
        }

        private fun updateFrameRate(
            lifecycleOwner: VideoChatDecorationUiComponent,
            frameRate: Int?
        ) {
            lifecycleOwner.binding.cameraPlayerTopInfo.frameRateView.show()
            // The frame rate is appended straight after the label with no separator, so 25 shows
            // as the label followed by "25".
            lifecycleOwner.binding.cameraPlayerTopInfo.frameRateView.text =
                ResourceUtil.getString(R.string.setting_frame_rate) + frameRate
        }
    }

    override fun onCreate() {
        TgLogger.infoWithProcess(TAG, "[onComponentBind] $this")
        binding.chattingDurationTv.gone()
        binding.cameraPlayerTopInfo.setSettingsVisible(device.uuid, true)
        // Each observer uses this component as its lifecycle owner. LiveData therefore delivers
        // values only while the component is active and drops the observers once it is destroyed.
        vm.countingViewModel.countDownText.observe(this) {
            updateCountDown(this, it)
        }
        vm.countingViewModel.elapsedTime.observe(this) {
            updateDuration(this, it)
        }
        vm.decorationViewModel.batteryInfo.observe(this) {
            updateBattery(this, it)
        }
        vm.decorationViewModel.signalInfo.observe(this) {
            updateSignal(this, it)
        }
        vm.decorationViewModel.bitrate.observe(this) {
            updateSpeed(this, it)
        }
        vm.decorationViewModel.frameRate.observe(this) {
            updateFrameRate(this, it)
        }
    }
}
