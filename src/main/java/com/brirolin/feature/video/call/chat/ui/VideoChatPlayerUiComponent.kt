/*
 * Owns the call's media player and forwards the component's pause, resume and destroy callbacks to
 * it. When isSupportTumble is true, the player container is hidden and no player is created.
 * Otherwise onCreate builds a MediaPlayCombination from a basic copy of the device and the view
 * model's mediaSourceApi. It then sets audio options, attaches the main video to fill the
 * container centered, registers three listeners from mediaSourceViewModel and calls create() last.
 */
package com.brirolin.feature.video.call.chat.ui

import android.app.Activity
import android.view.Gravity
import android.widget.FrameLayout
import com.brirolin.base.toolkit.gone
import com.brirolin.feature.video.call.chat.vm.VideoChatComposeViewModel
import com.brirolin.module.base.ui.architecture.LifecycleUiComponent
import com.brirolin.module.device.call.databinding.BrirolinActivityDeviceCallBinding
import com.brirolin.module.media.play.combine.MediaPlayCombination
import com.tg.appcommon.android.TgLogger
import com.tg.data.bean.DeviceItem

class VideoChatPlayerUiComponent(
    private val activity: Activity,
    private val device: DeviceItem,
    private val binding: BrirolinActivityDeviceCallBinding,
    private val vm: VideoChatComposeViewModel,
    private val isSupportTumble: Boolean,
) : LifecycleUiComponent(activity) {
    companion object {
        private const val TAG = "_VideoChat_PlayerUiComponent_"
    }

    /**
     * Set only when isSupportTumble is false. Every lifecycle method uses ?., so on the tumble
     * path pause, resume and destroy do nothing.
     */
    private var player: MediaPlayCombination? = null
    override fun onCreate() {
        TgLogger.infoWithProcess(TAG, "[isSupportTumble] = $isSupportTumble")
        TgLogger.infoWithProcess(TAG, "[onComponentBind] $this")
        if (isSupportTumble) {
            binding.playerViewContainer.gone()
        } else {
            player = MediaPlayCombination(
                activity,
                DeviceItem.createBasicDevice(device),
                vm.mediaSourceApi
            ).apply {
                setAudioPlayInCommunicationMode(true)
                // AGC is turned off only for packages containing this marker
                setAudioAgcDisabled("buguniao" in activity.packageName)

                // Both dimensions are MATCH_PARENT and gravity is CENTER, so the video view fills
                // playerViewContainer.
                attachMainVideoToView(
                    binding.playerViewContainer,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER
                    )
                )

                // The render, play-update and frame listeners all come from mediaSourceViewModel
                // and are registered before create() is called.
                setRenderListener(vm.mediaSourceViewModel.renderListener)
                setPlayUpdateListener(vm.mediaSourceViewModel.timeoutListener)
                setFrameListener(vm.mediaSourceViewModel.mediaSourceListener)
                create()
            }
        }
    }

    override fun onPause() {
        TgLogger.infoWithProcess(TAG, "[onComponentHidden] $this")
        player?.pause()
    }

    override fun onResume() {
        TgLogger.infoWithProcess(TAG, "[onComponentVisible] $this")
        player?.resume()
    }

    override fun onDestroy() {
        TgLogger.infoWithProcess(TAG, "[onComponentUnbind] $this")
        // destroy() is called on unbind, but the player field keeps its reference afterwards.
        player?.destroy()
    }
}
