/*
 * Wires the call screen's bottom controls to the compose view model. Clicks on hangup, answer,
 * microphone and the tumble buttons are forwarded to the response and talkback child view models.
 * In onCreate it first hides views based on talkback support, tumble mode and requestMoment. It
 * then observes callAnswered, speaking and permissionRequest to switch layouts, update the
 * microphone icon and label, and ask for RECORD_AUDIO. The recorder starts only from the grant
 * callback, and a denial posts a tip through the shared vm.tipMessage.
 */
package com.brirolin.feature.video.call.chat.ui

import android.app.Activity

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.show
import com.brirolin.feature.video.call.chat.vm.VideoChatComposeViewModel
import com.brirolin.module.base.ui.architecture.LifecycleUiComponent
import com.brirolin.module.device.call.R
import com.brirolin.module.device.call.databinding.BrirolinActivityDeviceCallBinding
import com.tg.appcommon.android.TgLogger
import com.tg.appcommon.router.ModuleProvider
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper

open class VideoChatResponseUiComponent(
    val activity: Activity,
    val device: DeviceItem,
    val requestMoment: Long,
    val binding: BrirolinActivityDeviceCallBinding,
    val vm: VideoChatComposeViewModel,
    val isSupportTumble: Boolean,
    private val extraMap: String
) : LifecycleUiComponent(activity) {

    companion object {
        private const val TAG = "_VideoChat_ResponseUiComponent_"
    }

    /**
     * Asks for RECORD_AUDIO through XXPermissions. On grant it starts the talkback recorder. On
     * denial it posts a string resource id into tipMessage, which the compose view model exposes
     * as a writable MutableLiveData so this component can post into it.
     */
    private fun requestMicrophonePermission() {
        TgLogger.infoWithProcess(TAG, "[requestMicrophonePermission]")
        XXPermissions.with(activity).permission(Permission.RECORD_AUDIO)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String?>, neverAskAgain: Boolean) {
                    TgLogger.infoWithProcess(TAG, "[requestMicrophonePermission] onGranted")
                    vm.talkbackViewModel.startAudioRecorder()
                }

                override fun onDenied(permissions: List<String?>, neverAskAgain: Boolean) {
                    TgLogger.infoWithProcess(TAG, "[requestMicrophonePermission] onDenied")
                    vm.tipMessage.postValue(R.string.audio_permission_deny)
                }
            })
    }

    override fun onCreate() {
        TgLogger.infoWithProcess(TAG, "[onComponentBind] ")

        // Without talkback support both the microphone label and icon are hidden, so the
        // microphone click listener set below can never be reached.
        if (!vm.mediaSourceViewModel.supportsTalkback) {
            binding.bottomAnsweredLayoutMicrophoneTv.gone()
            binding.bottomAnsweredLayoutMicrophoneIv.gone()
        }

        binding.bottomAnsweredLayoutHangup.setOnClickListener {
            vm.responseViewModel.hangup()
        }

        binding.bottomTumbleBtnCancel.setOnClickListener {
            vm.responseViewModel.hangup()
        }

        // Opens the device screen through the car module first, then hangs up, so the call ends as
        // the device screen is opened.
        binding.bottomTumbleBtn.setOnClickListener {
            ModuleProvider.getCarModule().openDevice(activity, 11, device, extraMap)
            vm.responseViewModel.hangup()
        }

        binding.bottomRingingLayoutHangupBtn.setOnClickListener {
            vm.responseViewModel.hangup()
        }

        binding.bottomAnsweredLayoutMicrophoneIv.setOnClickListener {
            vm.talkbackViewModel.onMicrophoneClicked()
        }

        binding.bottomRingingLayoutAnswerBtn.setOnClickListener {
            vm.responseViewModel.queryBeforeAnswer()
        }

        // Tumble mode replaces both the ringing and the answered layouts with the tumble layout.
        // For passive doorbell or passive lock bell devices the tumble button is hidden too,
        // leaving only the cancel button.
        if (isSupportTumble) {
            binding.bottomRingingLayout.gone()
            binding.bottomAnsweredLayout.gone()
            binding.bottomTumbleLayout.show()
            binding.tvTumbleDeviceName.setText(device.name)

            if (DeviceItemHelper.isPassiveDoorBellDevice(device) || DeviceItemHelper.isPassiveLockBell(
                    device
                )
            ) {
                binding.bottomTumbleBtn.gone()
            }
        }

        // A requestMoment of -1 hides the ringing layout from the start, so neither the answer
        // button nor the ringing hangup button is offered.
        if (requestMoment == -1L) {
            binding.bottomRingingLayout.gone()
        }

        // Once answered, the ringing layout and the cover placeholder are hidden. The answered
        // layout is shown only outside tumble mode, so in tumble mode the tumble layout stays the
        // only control bar.
        vm.responseViewModel.callAnswered.observe(this) {
            binding.bottomRingingLayout.gone()
            if (!isSupportTumble) {
                binding.bottomAnsweredLayout.show()
            }
            binding.coverPlaceholder.gone()
        }

        vm.talkbackViewModel.speaking.observe(this) {
            // Comparing with true treats a null value the same as false, which shows the
            // microphone-off icon and text.
            if (it == true) {
                binding.bottomAnsweredLayoutMicrophoneIv.setImageResource(R.drawable.ic_brirolin_global_icon_microphone_white)
                binding.bottomAnsweredLayoutMicrophoneTv.setText(R.string.doorlock_call_mic_on)
            } else {
                binding.bottomAnsweredLayoutMicrophoneIv.setImageResource(R.drawable.ic_brirolin_global_icon_microphone_off_white)
                binding.bottomAnsweredLayoutMicrophoneTv.setText(R.string.doorlock_call_mic_off)
            }
        }

        // The system request is made only when the permission is missing. If it is already
        // granted, nothing happens on this path and the recorder is not started from here.
        vm.talkbackViewModel.permissionRequest.observe(this) {
            if (!XXPermissions.isGranted(activity, Permission.RECORD_AUDIO)) {
                requestMicrophonePermission()
            }
        }
    }
}
