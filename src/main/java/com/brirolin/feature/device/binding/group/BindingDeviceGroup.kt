/*
 * Models one device category as parsed by Gson, possibly with nested child categories, and starts
 * the add flow for it. launch opens the category list route when children exist. Otherwise it
 * hands the group, serialized back to JSON, and its type to the binding chain.
 */
package com.brirolin.feature.device.binding.group

import android.content.Context
import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.brirolin.ai.core.router.core.Router
import com.brirolin.base.toolkit.NotProguard
import com.brirolin.feature.device.binding.chain.BindingChainLauncher
import java.io.Serializable

@NotProguard
public data class BindingDeviceGroup(
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("desc")
    var desc: String? = "",
    @SerializedName("type")
    var bindType: String? = "",
    @SerializedName("icon")
    var icon: String? = "",
    @SerializedName("extra")
    var extra: BindingDeviceSupport? = null,
    @SerializedName("child")
    var child: List<BindingDeviceGroup>? = emptyList()
): Serializable {

    public fun launch(context: Context) {
        launch(context, null)
    }

    public fun launch(context: Context, bundle: Bundle?) {
        // A null child list counts as zero, so only a non-empty list opens the nested list page.
        if (0 < (child?.size ?: 0)) {
            // 如果有子品类，则交由多级列表处理
            Router.with(context).url("router://brirolin-ai/binding/type").withString("param_device_group", asJson())
                .navigate()
        } else {
            // 交由binding去处理
            bindType?.let { bindType ->
                val fragmentParams = Bundle()
                // Caller extras are copied first, so the group JSON and bind type written next
                // replace any keys with the same names.
                bundle?.let { fragmentParams.putAll(it) }
                fragmentParams.putString("param_device_group", asJson())
                fragmentParams.putString("param_bind_type", bindType)
                BindingChainLauncher.launch(context, fragmentParams)
            }
        }
    }

    /**
     * Serializes the whole object, including the nested children and extra, with a new Gson
     * instance on each call.
     */
    private fun asJson(): String {
        return Gson().toJson(this)
    }
}
