/*
 * Shows an incoming or answered video-call screen over the lock screen while the view model looks
 * up the device by the UUID from the intent. Once the device is found, it opens the video-chat
 * screen for that device and closes itself. onCreate picks the button set from the trigger-moment
 * extra, observes the view model's three LiveData outputs and then starts the query. A first
 * timeout shows an error banner, and giving up shows a toast and finishes. The pending query and
 * timer are cleared when the activity pauses while finishing or is destroyed.
 */
package com.brirolin.feature.video.call.query

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.base.BaseActivity
import com.brirolin.base.toolkit.StatusBarUtils
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.show
import com.brirolin.module.device.call.R
import com.brirolin.module.device.call.databinding.BrirolinActivityDeviceCallBinding
import com.tg.appcommon.android.TgLogger
import com.tg.data.bean.DeviceItem
import app.ui.UIUtil
import app.videocall.VideoChatLauncher
import app.videocall.VideoChatScreen

class VideoChatQueryActivity : BaseActivity(), VideoChatScreen {

  private var deviceUuid = ""

  /**
   * -1 means no trigger moment; the value is passed on unchanged to the launched screen.
   */
  private var triggerMoment = -1L
  private var isTumble = false

  private lateinit var binding: BrirolinActivityDeviceCallBinding
  private lateinit var viewModel: VideoChatQueryViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    TgLogger.infoWithProcess(logTag, "[onCreate] $this")
    configureWindow()
    hideActionBar()
    StatusBarUtils.setStatusBarDark(
      this,
      false
    )

    // A missing extra gives an empty UUID, which is still queried.
    deviceUuid = intent?.getStringExtra("PARAM_DEVICE_UUID").orEmpty()
    viewModel = VideoChatQueryViewModel(deviceUuid)
    binding = BrirolinActivityDeviceCallBinding.inflate(layoutInflater)
    setContentView(binding.root)
    binding.constraintRoot.setPadding(
      0,
      StatusBarUtils.getStatusBarHeight(this@VideoChatQueryActivity),
      0,
      0
    )
    binding.coverPlaceholder.show()

    // Both a missing extra and a missing extras bundle give -1.
    triggerMoment = (intent?.extras?.getLong("PARAM_CALL_TRIGGER_MOMENT", -1L) ?: -1)
    isTumble = intent.getBooleanExtra("PARAM_DEVICE_ITEM_TUMBLE", false)
    // No trigger moment means the call has already been picked up
    val pickupMode: Boolean = triggerMoment == -1L
    // Pick-up mode hides the ringing buttons and the cover, and shows the answered bar unless
    // isTumble is set. In ringing mode the answer button cannot answer and only shows the
    // network-error toast.
    if (pickupMode){
      binding.bottomRingingLayout.gone()
      if (isTumble){
        binding.bottomAnsweredLayout.gone()
      }else{
        binding.bottomAnsweredLayout.show()
      }
      binding.coverPlaceholder.gone()
      binding.bottomAnsweredLayoutHangup.setOnClickListener{ onBackClick(it) }
    }else{
      binding.bottomRingingLayoutHangupBtn.setOnClickListener{ onCloseClick(it) }
      binding.bottomRingingLayoutAnswerBtn.setOnClickListener{ onAnswerFailedClick(it) }
    }

    // These observers are bound to this activity's lifecycle, so the view model's posts arrive
    // only while the activity is started.
    viewModel.deviceItemLiveData.observe(this) {
      onDeviceItemReady(it)
    }
    viewModel.timeoutLiveData.observe(this) {
      showNetworkErrorTips(it)
    }
    viewModel.failedLiveData.observe(this) {
      handleNetworkError(it)
    }
    viewModel.query()
  }

  private fun onCloseClick(view: View) {
    finish()
  }

  private fun onAnswerFailedClick(view: View) {
    postToast(R.string.network_error_and_can_not_answer)
  }

  private fun onBackClick(view: View) {
    finish()
  }

  private fun onDeviceItemReady(deviceItem: DeviceItem) {
    launchVideoChat(deviceItem)
  }

  override fun onDestroy() {
    super.onDestroy()
    TgLogger.infoWithProcess(logTag, "[onDestroy] $this")
    viewModel.clear()
  }

  override fun onPause() {
    super.onPause()
    TgLogger.infoWithProcess(logTag, "[onPause] $this")
    // Clearing here stops polling as soon as the activity is leaving, not at destroy. Calling
    // clear again later does no harm because it checks isDisposed.
    if (this.isFinishing) {
      viewModel.clear()
    }
  }

  private fun configureWindow() {
    // requestWindowFeature must run before setContentView. The four flags let the call screen turn
    // the display on and appear above a locked, sleeping device.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window.addFlags(
      WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
          or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
          or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
          or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
    )
  }

  override fun initView() {
  }

  override fun onResume() {
    super.onResume()
    TgLogger.infoWithProcess(logTag, "[onResume] $this")
  }

  private fun launchVideoChat(deviceItem: DeviceItem) {
    // Skips the launch when the device arrives after finish() has already been called, for example
    // after the user hung up.
    if (this.isFinishing || this.isDestroyed) {
      TgLogger.infoWithProcess(logTag, "[launchVideoChat] ignore because activity destroy.")
      return
    }
    val resolveDestination = VideoChatLauncher.resolveVideoChatDestination(deviceItem)
    TgLogger.infoWithProcess(logTag, "[launchVideoChat] callActivityClass: $resolveDestination")
    val pushBeanStr = intent?.getStringExtra("PARAM_PUSH_EVENT_BEAN").orEmpty()
    // Passes on every piece of call context from this intent. With CLEAR_TOP plus SINGLE_TOP, an
    // existing instance of the destination at the top of the stack is reused instead of stacking a
    // second one.
    val newIntent = Intent().apply {
      setClass(this@VideoChatQueryActivity, resolveDestination)
      putExtra("PARAM_DEVICE_ITEM", deviceItem)
      putExtra("PARAM_DEVICE_ITEM_TUMBLE", isTumble)
      putExtra("PARAM_CALL_TRIGGER_MOMENT", triggerMoment)
      putExtra("PARAM_PUSH_EVENT_BEAN", pushBeanStr)
      flags = Intent.FLAG_ACTIVITY_NEW_TASK or
              Intent.FLAG_ACTIVITY_CLEAR_TOP or
              Intent.FLAG_ACTIVITY_SINGLE_TOP
    }
    startActivity(newIntent)
    overridePendingTransition(0, 0)
    finish()
    TgLogger.infoWithProcess(logTag, "[launchVideoChat] launch and finished.")
  }

  /**
   * Reached only after the view model stops retrying. The error flag is not read.
   */
  private fun handleNetworkError(error: Boolean) {
    postToast(R.string.network_error_and_can_not_answer)
    finish()
  }

  /**
   * Posting delays the toast to a later main-thread message, by which time the container usually
   * has a measured height.
   */
  private fun postToast(messageResId: Int) {
    binding.playerViewContainer.post {
      showToastAboveBottom(messageResId)
    }
  }

  private fun showToastAboveBottom(messageResId: Int) {
    // The offset is 90% of the container height, so 1000 px gives 900. A container not yet
    // measured (height 0) falls back to half the screen height.
    val toastHeight = (binding.playerViewContainer.measuredHeight * 0.9).toInt()
    val toastYOffset =
      if (toastHeight <= 0) {
        UIUtil.getScreenHeightPx(this) / 2
      } else {
        toastHeight
      }
    showLongToast(messageResId, toastYOffset)
  }

  /**
   * Only the first timeout reaches here, because the view model posts this value once. The banner
   * stays visible while retries continue.
   */
  private fun showNetworkErrorTips(timeout: Boolean) {
    TgLogger.infoWithProcess(logTag, "[onCreate] startRetry ${Looper.getMainLooper() == Looper.myLooper()}")
    binding.networkErrorTips.show()
  }

  companion object {
    private const val logTag = "_VideoChat_QueryActivity_"
  }
}
