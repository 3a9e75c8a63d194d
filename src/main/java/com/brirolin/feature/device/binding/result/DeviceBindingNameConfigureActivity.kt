/*
 * Lets the user name a device after network configuration succeeds, then returns to the device
 * home screen. onCreate reads the device uuid from the intent, sets up a list of suggested names
 * whose selection fills the name field, and starts a chain of two requests. The device type query
 * leads to the built-in name request whether it succeeds, fails or gets a bad request, and that
 * request fills the list. The next button sends the trimmed name to the server, and whatever the
 * outcome the activity finishes with an OK result and opens the home route.
 */
package com.brirolin.feature.device.binding.result

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.ai.core.router.core.Router
import com.brirolin.base.toolkit.StatusBarUtils
import com.brirolin.base.toolkit.finishWithOk
import com.brirolin.base.toolkit.invokeOnClick
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceNameConfigureBinding
import com.brirolin.feature.data.structure.DeviceTypeBean
import com.tg.app.activity.device.binding.DeviceTypeQueryHelper
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity
import com.tg.appcommon.android.TgLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 设备配网成功，设备命名页.
 */
@Destination(
    url = "router://brirolin-ai/binding/result/success",
    description = "设备添加|配网成功"
)
internal class DeviceBindingNameConfigureActivity : LifecycleComponentsActivity() {

    private lateinit var binding: ActivityBindingDeviceNameConfigureBinding
    /**
     * Empty when the intent lacks "param_device_uuid"; both requests are still sent, with an empty
     * uuid.
     */
    private var deviceUuid: String = ""
    /**
     * Set only by a successful type query; otherwise the name list request sends an empty
     * device_type.
     */
    private var deviceType: String = ""
    private lateinit var listAdapter: NameListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val color = ContextCompat.getColor(this, R.color.basic_neutral_variant_color_02)
        StatusBarUtils.setStatusBarColor(this, color)
        // Called before setContentView below, since window features must be requested before any
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        deviceUuid = intent.getStringExtra("param_device_uuid") ?: ""

        binding = ActivityBindingDeviceNameConfigureBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        // Picking a suggestion only copies it into the editable field, so the user can still
        // change it before submitting.
        listAdapter = NameListAdapter(object : NameListAdapter.OnNameSelectedListener {
            override fun onNameSelected(name: String) {
                binding.deviceName.setText(name)
            }
        })
        binding.list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.list.adapter = listAdapter
        binding.next.invokeOnClick {
            // Input made only of whitespace trims to empty, and the tap is ignored without sending
            // any request.
            val deviceName = binding.deviceName.text.toString().trim()
            if (TextUtils.isEmpty(deviceName)) {
                return@invokeOnClick
            }
            submitDeviceName(deviceName)
        }

        // The suggestion list stays empty until this type-then-names chain completes.
        queryDeviceType()
    }

    private fun queryDeviceType() {
        // Every callback moves on to queryBuiltinNames, so a failed type lookup only means the
        // names are requested without a device type.
        DeviceTypeQueryHelper.newInstance().queryDeviceType(deviceUuid, object : DeviceTypeQueryHelper.DeviceTypeCallback {
            override fun onSuccess(deviceTypeBean: DeviceTypeBean) {
                deviceType = deviceTypeBean.device_type
                queryBuiltinNames()
            }

            override fun onBadRequest() {
                queryBuiltinNames()
            }

            override fun onError(code: Int, errorMsg: String) {
                queryBuiltinNames()
            }

        })
    }

    /**
     * 查询设备内置名称.
     */
    private fun queryBuiltinNames() {
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // because the success handler updates the adapter and its views.
        RequestFactory.newBlankBuilder()
            .setPath(REMOTE_API_NAME_LIST)
            .putParam("uuid", deviceUuid)
            .putParam("device_type", deviceType)
            .postObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val type = object : TypeToken<List<String>?>() {}.type
                // A null response gives a null list, which setItems treats as an empty list.
                val list: List<String>? = response?.parse(type)
                TgLogger.infoWithProcess(TAG, "[queryBuiltinNames] success $list")
                // On error only a log line is written, and the list keeps whatever it showed
                // before.
                listAdapter.setItems(list)
            }, { error ->
                TgLogger.infoWithProcess(TAG, "[queryBuiltinNames] error $error")
            })
    }

    /**
     * 提交设备名称到云端.
     *
     * @param deviceName 设备名称.
     */
    private fun submitDeviceName(deviceName: String) {
        RequestFactory.newBlankBuilder()
            .setPath(REMOTE_API_NAME_MODIFY)
            .putParam("uuid", deviceUuid)
            .putParam("name", deviceName)
            .postObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                TgLogger.infoWithProcess(TAG, "[submitDeviceName] ")
                // A null response also counts as failure, and its message is then null.
                if (response?.isSuccess() != true) {
                    Toast.makeText(this, response?.message, Toast.LENGTH_LONG).show()
                }
                // The app navigates home even when the rename failed, so a naming error never
                // keeps the user on this screen.
                launchHome()
            }, { error ->
                TgLogger.infoWithProcess(TAG, "[queryBuiltinNames] error $error")
                Toast.makeText(this, error.message, Toast.LENGTH_LONG).show()
                // A network or parse error is handled like a failed response: show the message,
                // then leave.
                launchHome()
            })
    }

    /**
     * 回到我的设备列表.
     */
    private fun launchHome() {
        // Finishes this screen with an OK result, then opens the home route with NEW_TASK and
        // CLEAR_TOP, which removes activities above an existing home instance in its task.
        finishWithOk()
        Router.from(this)
            .open("router://brirolin-ai/device/home")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .start()
    }

    private companion object {
        @Deprecated("临时的远程接口，后期需要改成QuickCall(ANNO)")
        private const val REMOTE_API_NAME_MODIFY = "/device/alter"

        @Deprecated("临时的远程接口，后期需要改成QuickCall(ANNO)")
        private const val REMOTE_API_NAME_LIST = "/app/device/namelist"

        @Deprecated("Log Tag")
        private const val TAG = "_DeviceBinding_DeviceBindingNameConfigureActivity_"
    }

}
