/*
 * Controls the cover image, the loading layout and the toast tips shown around the start of
 * playback. onCreate builds a CoverLoader on videoCover. When a load succeeds, it calls
 * vm.removeHandlerCallbacks and hides the placeholder. When a load fails, it calls
 * vm.postDelayedSignal, and each delayedSignal emission loads the cover again, so failed loads
 * repeat until one succeeds. A readyToPlay emission hides the cover views after a short delay, and
 * a connectRequested emission shows the loading layout. Devices that
 * DeviceItemHelper.isPicLockBell accepts keep their cover and never have the loading layout shown
 * by this class.
 */
package com.brirolin.feature.video.call.chat.ui

import android.app.Activity
import android.graphics.Bitmap
import android.view.Gravity
import android.widget.Toast
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.postToMainThread
import com.brirolin.base.toolkit.runDelayed
import com.brirolin.base.toolkit.show
import com.brirolin.feature.video.call.chat.vm.VideoChatComposeViewModel
import com.brirolin.module.base.ui.architecture.LifecycleUiComponent
import com.brirolin.module.device.call.databinding.BrirolinActivityDeviceCallBinding
import com.brirolin.module.media.play.decoration.CoverLoader
import com.tg.appcommon.android.AppContextHolder
import com.tg.appcommon.android.TgLogger
import com.tg.appcommon.android.ToastUtils
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import app.ui.UIUtil

class VideoChatLoadingUiComponent(
    private val activity: Activity,
    private val device: DeviceItem,
    private val binding: BrirolinActivityDeviceCallBinding,
    private val vm: VideoChatComposeViewModel,
) : LifecycleUiComponent(activity) {

    companion object {
        private const val TAG = "_VideoChat_LoadingUiComponent_"
        /**
         * Delay of 100 ms between a readyToPlay emission and hiding the loading layout, cover and
         * placeholder.
         */
        private const val loadDelayMillis = 100L

        private fun scheduleCoverHide(lifeCycleOwner: VideoChatLoadingUiComponent, signal: Boolean?) {
            // The hide runs for every readyToPlay emission, whatever its value, because the signal
            // argument is not read.
            runDelayed(
                block = {
                    lifeCycleOwner.binding.loadingLayout.gone()
                    if (!DeviceItemHelper.isPicLockBell(lifeCycleOwner.device)) {
                        // For pic-lock-bell devices the cover stays visible after playback is
                        // ready, while the loading layout and placeholder are still hidden.
                        lifeCycleOwner.binding.videoCover.gone()
                    }
                    lifeCycleOwner.binding.coverPlaceholder.gone()
                },
                delayMillis = loadDelayMillis
            )
        }

        private fun showTip(
            lifecycleOwner: VideoChatLoadingUiComponent,
            tip: Int
        ) {
            lifecycleOwner.showToast(tip)
        }

        private fun refreshCover(
            lifecycleOwner: VideoChatLoadingUiComponent,
            signal: Boolean?
        ) {
            // coverLoader is assigned in onCreate before the delayedSignal observer is registered,
            // so it is set by the time this runs.
            lifecycleOwner.coverLoader?.loadCover()
        }

        private fun updateLoadingVisibility(
            lifecycleOwner: VideoChatLoadingUiComponent,
            signal: Boolean?
        ) {
            if (!DeviceItemHelper.isPicLockBell(lifecycleOwner.device)) {
                lifecycleOwner.binding.loadingLayout.show()
            }
        }
    }

    /**
     * Stays null until onCreate creates it, and is assigned only there.
     */
    private var coverLoader: CoverLoader? = null
    override fun onCreate() {
        TgLogger.infoWithProcess(TAG, "[onComponentBind] $this")
        TgLogger.infoWithProcess(TAG, "device.image_path = ${device.image_path}")

        coverLoader = CoverLoader(
            activity, binding.videoCover, DeviceItem.createBasicDevice(
                device
            ), device.image_path
        ).apply {
            this.setCoverListener(object : CoverLoader.CoverListener {
                override fun onBitmapReady(bitmap: Bitmap, fromPlayer: Boolean) {
                    TgLogger.infoWithProcess(TAG, "[loadVideoCover][onSuccess]")
                    // Success calls removeHandlerCallbacks, the counterpart of the
                    // postDelayedSignal call made when a load fails.
                    vm.removeHandlerCallbacks()
                    binding.coverPlaceholder.gone()
                }

                override fun onLoadFailed() {
                    TgLogger.infoWithProcess(TAG, "[loadVideoCover][onFailed] retry later")
                    vm.postDelayedSignal()
                }
            })
        }

        vm.delayedSignal.observe(this) {
            refreshCover(this, it)
        }

        vm.tipMessage.observe(this) {
            showTip(this, it)
        }

        vm.mediaSourceViewModel.readyToPlay
            .observe(this) {
                scheduleCoverHide(this, it)
            }

        vm.mediaSourceViewModel.connectRequested
            .observe(this) {
                updateLoadingVisibility(this, it)
            }
        // The first load starts after all observers are registered, so a failure's delayedSignal
        // is already being observed.
        coverLoader?.loadCover()
    }

    private fun showToast(tipRes: Int) {
        // The toast's vertical offset is 90% of the player container's measured height; for
        // example, 800 px gives 720. Before layout the measured height is 0, so half the screen
        // height is used instead.
        val offsetY = (binding.playerViewContainer.measuredHeight * 0.9).toInt().let {
            if (it <= 0) {
                UIUtil.getScreenHeightPx(activity) / 2
            } else {
                it
            }
        }
        postToMainThread {
            // The toast uses the application context and is shown on the main thread. If building
            // or showing it throws, ToastUtils.showToastResOnUi shows the same string resource
            // instead.
            try {
                Toast.makeText(AppContextHolder.getApplication(), tipRes, Toast.LENGTH_LONG)
                    .apply {
                        setGravity(Gravity.TOP, 0, offsetY)
                        show()
                    }
            } catch (throwable: Throwable) {
                ToastUtils.showToastResOnUi(tipRes)
            }
        }
    }
}
