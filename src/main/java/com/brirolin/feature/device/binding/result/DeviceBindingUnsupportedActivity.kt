/*
 * Tells the user that the requested binding method is not supported, and names it from the
 * "param_bind_type" intent extra. The on-screen back button, the next button and the hardware back
 * key all close the screen through finishWithOk, so the caller gets the same result however the
 * user leaves.
 */
package com.brirolin.feature.device.binding.result

import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import androidx.core.content.ContextCompat
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.StatusBarUtils
import com.brirolin.base.toolkit.finishWithOk
import com.brirolin.base.toolkit.invokeOnClick
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceTypeUnsupportedBinding
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity

/**
 * 扫码结果 - 配网方式暂不支持.
 */
@Destination(
    url = "router://brirolin-ai/binding/result/unsupported",
    description = "设备添加|配网方式不支持"
)
internal class DeviceBindingUnsupportedActivity : LifecycleComponentsActivity() {

    private var binding: ActivityBindingDeviceTypeUnsupportedBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val color = ContextCompat.getColor(this, R.color.basic_neutral_variant_color_02)
        StatusBarUtils.setStatusBarColor(this, color)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // When the extra is missing, the text shows empty quotes after the label.
        val bindType: String = intent.getStringExtra("param_bind_type") ?: ""

        val binding = ActivityBindingDeviceTypeUnsupportedBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        // 返回
        binding.back.invokeOnClick {
            finishWithOk()
        }
        binding.next.invokeOnClick {
            finishWithOk()
        }
        binding.descText.text = "不支持的配网方式: \"${bindType}\""

        // The field is assigned only after setup; until then onCreate works with the local
        // binding.
        this.binding = binding
    }

    /**
     * Returning true consumes the back key, so the default back handling is skipped and
     * finishWithOk sets the result instead.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithOk()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
