/*
 * Shows the failure screen for device network setup, optionally customised by a device group
 * passed as JSON in the intent. onCreate wires "next" to close the screen and "home" to route to
 * the device home, then parses "param_device_group" with Gson. configureUi runs only when the
 * group's extra has a non-empty guideTitle. It then replaces the title, the HTML description and
 * the image one by one, each only when its field is non-empty, so the layout defaults stay for the
 * rest. The back key is swallowed, so the only ways out are the two buttons.
 */
package com.brirolin.feature.device.binding.result

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.google.gson.Gson
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.ai.core.router.core.Router
import com.brirolin.base.image.load.loadImage
import com.brirolin.base.toolkit.StatusBarUtils
import com.brirolin.base.toolkit.fromJsonOrNull
import com.brirolin.base.toolkit.finishWithOk
import com.brirolin.base.toolkit.invokeOnClick
import com.brirolin.base.toolkit.show
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceFailedBinding
import com.brirolin.feature.device.binding.group.BindingDeviceGroup
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity

/**
 * 设备配网 | 配网失败
 */
@Destination(description = "设备添加|配网失败", url = "router://brirolin-ai/binding/result/fail")
class DeviceBindingFailedActivity : LifecycleComponentsActivity() {

    companion object {
        @Deprecated("unused")
        private const val TAG = "_DeviceBinding_DeviceBindingFailedActivity_"
    }

    private lateinit var binding: ActivityBindingDeviceFailedBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.basic_neutral_variant_color_02))
        // Window features must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityBindingDeviceFailedBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        binding.next.invokeOnClick { finishWithOk() }
        // Routes with the clicked view's context; CLEAR_TOP drops activities above an existing
        // home instance.
        binding.home.invokeOnClick { Router.instance.from(it.context).url("router://brirolin-ai/device/home").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP).go() }

        // 分组带有引导标题时，按分组中的失败信息配置界面
        intent.getStringExtra("param_device_group")
            ?.let { Gson().fromJsonOrNull(it, BindingDeviceGroup::class.java) }
            ?.run { if (!this.extra?.guideTitle.isNullOrEmpty()) configureUi(this) }
    }

    /**
     * Returns early when the group or its extra is null, so nothing on screen changes.
     */
    private fun configureUi(group: BindingDeviceGroup?) {
        val extra = group?.extra ?: return
        if (!TextUtils.isEmpty(extra.failedTitle)) {
            binding.title.text = extra.failedTitle
        }
        if (!TextUtils.isEmpty(group.extra?.failedDesc)) {
            // The description is treated as HTML, and the link movement method set next makes any
            // links in it clickable.
            val description = HtmlCompat.fromHtml(group.extra?.failedDesc!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
            binding.desc.text = description
            binding.desc.movementMethod = LinkMovementMethod.getInstance()
        }
        if (!TextUtils.isEmpty(extra.failedImage)) {
            // The image view is made visible only when an image URL is configured.
            binding.image.show()
            binding.image.loadImage(extra.failedImage)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes the back key without any action, so the user cannot leave with system back.
        if (KeyEvent.KEYCODE_BACK == keyCode) return true
        return super.onKeyDown(keyCode, event)
    }
}
