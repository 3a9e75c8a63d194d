/*
 * Shows the child entries of one device group, passed as JSON in the intent extra
 * "param_device_group", as a vertical list. onCreate parses the extra with Gson and derives
 * independentBackground from whether the group has a non-empty name. That flag hides the title and
 * is handed, with the child list, to DeviceGroupAdapter, whose rows launch their own entry on
 * click. Missing or unparsable data, or a group without children, shows an error toast and
 * finishes with cancel.
 */
package com.brirolin.feature.device.binding.group

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.StatusBarUtils
import com.tg.appcommon.android.ToastUtils
import com.brirolin.base.toolkit.applyStatusBarPadding
import com.brirolin.base.toolkit.finishWithCancel
import com.brirolin.base.toolkit.fromJsonOrNull
import com.brirolin.base.toolkit.invokeOnClick
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceTypeDistributionBinding
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity

@Destination(
    description = "设备添加|按类型添加分发",
    url = "router://brirolin-ai/binding/type"
)
class DeviceBindingTypeDistributionActivity : LifecycleComponentsActivity() {

    private lateinit var binding: ActivityBindingDeviceTypeDistributionBinding

    /**
     * True when the parsed group has a non-empty name; it hides the title and makes every row in
     * the adapter a separate fully rounded card.
     */
    private var independentBackground: Boolean = false

    private var listAdapter: DeviceGroupAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        StatusBarUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.basic_neutral_variant_color_02)
        )
        binding = ActivityBindingDeviceTypeDistributionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        binding.topNavigation.left invokeOnClick {
            finishWithCancel()
        }
        StatusBarUtils.setStatusBarDark(this,true)
        binding.root.applyStatusBarPadding()
        // Becomes true only once an adapter is attached. An absent extra, JSON that fails to
        // parse, or a group whose child is null all leave it false.
        var ok = false
        val json = intent.getStringExtra("param_device_group")
        if(json != null){
            val group = Gson().fromJsonOrNull(json, BindingDeviceGroup::class.java)
            // A null group yields a null name, which TextUtils.isEmpty treats as empty, so the
            // flag is false and the title stays visible.
            independentBackground = !TextUtils.isEmpty(group?.name)
            binding.titleText.visibility = if (independentBackground) View.GONE else View.VISIBLE

            if(group != null && group.child != null){
                listAdapter = DeviceGroupAdapter(group.child!!, independentBackground)
                binding.typeList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                binding.typeList.adapter = listAdapter
                ok = true
            }
        }
        if(!ok) {
            ToastUtils.showToastTextOnUi("ERROR: group data empty !")
            finishWithCancel()
        }
    }

    companion object {
        @Deprecated("")
        private const val TAG = "_DeviceBinding__DeviceBindingTypeDistributionActivity_"
    }

}
