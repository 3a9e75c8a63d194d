/*
 * Shows a full-screen video call for one device that can appear over the lock screen and keeps the
 * screen on. onCreate first configures the window and inflates the binding. It then reads the
 * device, tumble flag, call time and push-event string from the intent. Next it builds and binds
 * the view model, and last it creates and binds the UI component through an overridable factory.
 * The view model must be assigned before the factory runs, because the default factory reads it.
 * The back key is swallowed so the call cannot be left with it.
 */
package com.brirolin.feature.video.call.chat

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import com.brirolin.base.toolkit.StatusBarUtils
import com.brirolin.feature.video.call.chat.ui.VideoChatComposeUiComponent
import com.brirolin.feature.video.call.chat.vm.VideoChatComposeViewModel
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity
import com.brirolin.module.device.call.databinding.BrirolinActivityDeviceCallBinding
import com.tg.appcommon.android.TgLogger
import com.tg.data.bean.DeviceItem
import app.videocall.VideoChatScreen

open class VideoChatActivity :
    LifecycleComponentsActivity(),
    VideoChatScreen {

    /**
     * Assigned in onCreate, so reading it before then throws; subclasses can also read it.
     */
    protected lateinit var videoChatComposeViewModel: VideoChatComposeViewModel
    private lateinit var binding: BrirolinActivityDeviceCallBinding
    /**
     * Stays null until onCreate creates it through createUiComponent.
     */
    private var uiComponent: VideoChatComposeUiComponent? = null
    private var isSupportTumble: Boolean = false

    /** 设置无 title，并在锁屏时点亮屏幕显示、保持常亮 */
    private fun configureWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TgLogger.infoWithProcess(TAG, "[onCreate] $this")
        // Runs before setContentView, which requestWindowFeature requires.
        configureWindow()
        supportActionBar?.hide()
        StatusBarUtils.setStatusBarDark(this, false)
        binding = BrirolinActivityDeviceCallBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing device extra aborts onCreate with an exception.
        val device = intent.getParcelableExtra<DeviceItem>("PARAM_DEVICE_ITEM")
            ?: throw IllegalStateException("device is null !")
        isSupportTumble = intent.getBooleanExtra(
            "PARAM_DEVICE_ITEM_TUMBLE",
            false,
        )
        // The default is the current time in seconds: for example, 12_345_678 ms becomes 12_345.
        val callTimePoint = intent.getLongExtra(
            "PARAM_CALL_TRIGGER_MOMENT",
            System.currentTimeMillis() / 1000,
        )

        videoChatComposeViewModel = VideoChatComposeViewModel(device, callTimePoint, isSupportTumble).also(::bindViewModel)

        // 创建并绑定 UI 组件
        val extraMap = intent?.getStringExtra("PARAM_PUSH_EVENT_BEAN").orEmpty()
        uiComponent = createUiComponent(
            this,
            device,
            callTimePoint,
            binding,
            isSupportTumble,
            extraMap,
        ).also(::bindUiComponent)
    }

    /**
     * Consumes the back key so it cannot close the call screen; other keys get default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Open so subclasses can supply a different UI component. The default passes
     * videoChatComposeViewModel, so it must be called only after that field is set.
     */
    open fun createUiComponent(
        activity: Activity,
        device: DeviceItem,
        callTimePoint: Long,
        binding: BrirolinActivityDeviceCallBinding,
        isSupportTumble: Boolean,
        extraMap: String,
    ): VideoChatComposeUiComponent = VideoChatComposeUiComponent(
        activity,
        device,
        callTimePoint,
        binding,
        videoChatComposeViewModel,
        isSupportTumble,
        extraMap,
    )

    companion object {
        private const val TAG = "_VideoChat_ChatActivity_"
    }
}
