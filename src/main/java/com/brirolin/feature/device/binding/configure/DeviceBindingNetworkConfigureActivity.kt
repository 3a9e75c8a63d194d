/*
 * Base screen for device network configuration that owns the shared countdown and back handling
 * for its subclasses. onCreate builds the view, starts countDown() and then calls the subclass
 * configure(); when the countdown reaches its end it calls onConfigureTimeout(). Subclasses read
 * isTimeout() to ignore late results and call cancelCountdown() once they finish on their own.
 */
package com.brirolin.feature.device.binding.configure

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.Window
import androidx.core.content.ContextCompat
import com.brirolin.base.toolkit.StatusBarUtils
import com.brirolin.base.toolkit.createMainHandler
import com.brirolin.base.toolkit.finishWithCancel
import com.brirolin.base.toolkit.removeAllCallbacks
import com.brirolin.base.toolkit.invokeOnClick
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceNetworkConfigureBinding
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity

/**
 * 绑定设备-配网页面
 */
abstract class DeviceBindingNetworkConfigureActivity : LifecycleComponentsActivity() {
    private lateinit var binding: ActivityBindingDeviceNetworkConfigureBinding
    private val timeoutHandler: Handler = createMainHandler()

    /**
     * Seconds left, starting at CONFIGURE_TIMEOUT; it becomes 0 only after the countdown has
     * expired, which is what isTimeout() checks.
     */
    private var timeLeft = CONFIGURE_TIMEOUT

    private fun countDown() {
        timeoutHandler.removeAllCallbacks()
        // Trace: the first call shows 89 and each later tick shows one less. The call that finds 1
        // sets 0 and times out, about 89 seconds after onCreate.
        if (timeLeft > 1) {
            --timeLeft
            val text = getText(R.string.add_device_set_wifi_connect).toString() + '(' + timeLeft + ')'
            binding.searchText.text = text
            timeoutHandler.postDelayed({
                countDown()
            }, ONE_SECOND)
        } else {
            timeLeft = 0
            onConfigureTimeout()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(
                this,
                R.color.basic_neutral_variant_color_02
            )
        )
        // Window features must be requested before setContentView, so this call comes before the
        // inflate and set below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityBindingDeviceNetworkConfigureBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        binding.back.invokeOnClick {
            finishWithCancel()
        }
        // countDown runs before configure, so timeLeft is already below CONFIGURE_TIMEOUT when the
        // subclass starts its work.
        countDown()
        configure()
    }

    override fun onDestroy() {
        super.onDestroy()
        timeoutHandler.removeAllCallbacks()
    }

    protected fun isTimeout(): Boolean {
        return timeLeft <= 0
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithCancel()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    protected fun cancelCountdown() {
        // Only stops the ticking; timeLeft is left as it is, so isTimeout() stays false
        // afterwards.
        timeoutHandler.removeAllCallbacks()
    }

    protected abstract fun configure()

    protected abstract fun onConfigureTimeout()

    private companion object {

        private const val CONFIGURE_TIMEOUT = 90
        private const val ONE_SECOND = 1000L

        private const val TAG = "_DeviceBinding_DeviceBindingNetworkConfigureActivity_"
        private const val BINDING_STATUS = "binding_status"
    }
}
