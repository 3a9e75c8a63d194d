/*
 * Shows a guide screen before device pairing, built from a device group passed in the intent as
 * JSON, and reports OK or cancel to the caller. onCreate parses the group. With no group or no
 * guide title it skips the guide by finishing with OK; otherwise it hands the group to
 * configureUi. configureUi fills the title, description, image and an optional confirmation
 * checkbox. Next finishes with OK only while the checkbox is checked, and the back key and the
 * top-left button finish with cancel.
 */
package com.brirolin.feature.device.binding.prepare

import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.google.gson.Gson
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.image.load.loadImage
import com.brirolin.base.toolkit.StatusBarUtils
import com.brirolin.base.toolkit.applyStatusBarPadding
import com.brirolin.base.toolkit.finishWithCancel
import com.brirolin.base.toolkit.finishWithOk
import com.brirolin.base.toolkit.fromJsonOrNull
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.invokeOnClick
import com.brirolin.base.toolkit.show
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDevicePrepareBinding
import com.brirolin.feature.device.binding.group.BindingDeviceGroup
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity

@Destination(
    url = "router://brirolin-ai/binding/prepare",
    description = "设备添加|配网引导"
)
internal class DeviceBindingPrepareActivity : LifecycleComponentsActivity() {

    private lateinit var binding: ActivityBindingDevicePrepareBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtils.setStatusBarDark(this, true)
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.basic_neutral_variant_color_02))

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val binding = ActivityBindingDevicePrepareBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        binding.root.applyStatusBarPadding()

        // Must run before configureUi, which reads this lateinit field and would throw if it were
        // still unset.
        this.binding = binding

        // A missing extra, or JSON that fromJsonOrNull cannot parse, yields null and falls to the
        // run branch. Because also returns its non-null receiver, run is never reached once a
        // group is parsed.
        intent
            .getStringExtra("param_device_group")
            ?.let { Gson().fromJsonOrNull(it, BindingDeviceGroup::class.java) }
            ?.also {
                // A null extra counts as having no title, so the guide is skipped and the caller
                // still gets OK.
                if (it.extra?.guideTitle.isNullOrEmpty()) {
                    finishWithOk()
                } else {
                    configureUi(it)
                }
            }
            ?: run { finishWithOk() }
    }

    /**
     * The back key gives a cancel result, and returning true stops the default back handling from
     * also running.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithCancel()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun configureUi(group: BindingDeviceGroup?) {
        binding.title.text = group?.extra?.guideTitle
        binding.top.left.invokeOnClick {
            finishWithCancel()
        }
        group?.extra?.guideDesc?.let {
            // The description is HTML, and the movement method makes links inside it clickable. A
            // null or empty description leaves the layout's own text in place.
            if (!TextUtils.isEmpty(it)) {
                binding.desc.text = HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY)
                binding.desc.movementMethod = LinkMovementMethod.getInstance()
            }
        }
        group?.extra?.guideImage.also { image ->
            if (TextUtils.isEmpty(image)) {
                binding.image.gone()
            } else {
                binding.image.show()
                binding.image.loadImage(image)
            }
        }
        group?.extra?.guideCheckedText.also { checkedText ->
            if (checkedText.isNullOrEmpty()) {
                binding.checked.gone()
                binding.checked.isChecked = true
                binding.next.isEnabled = true
            } else {
                binding.checked.show()
                binding.checked.text = checkedText
                binding.checked.isChecked = false
                // The listener keeps Next's enabled state in step with the box, which starts
                // unchecked.
                binding.checked.setOnCheckedChangeListener { _, isChecked ->
                    binding.next.isEnabled = isChecked
                }
            }
        }
        binding.next.invokeOnClick {
            // Rechecks the box at click time, so a click while it is unchecked does nothing.
            if (binding.checked.isChecked) {
                finishWithOk()
            }
        }
    }

    private companion object {
        private const val TAG = "_DeviceBinding__DeviceBindingPrepareActivity_"
    }
}
