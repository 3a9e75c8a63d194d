/*
 * Shows the screen for a device that another account has already bound, looks up the owner's name
 * and lets the user send a share request, go back to binding, or return to the device home.
 * onCreate reads the device uuid from the intent, inflates the layout, wires three buttons and
 * then starts the owner query. Both network calls post that uuid on an IO thread and handle the
 * reply on the main thread, where they update views or show toasts. The uuid is the only state the
 * two requests share. The back key and the back button both route to the device home instead of
 * simply finishing.
 */
package com.brirolin.feature.device.binding.result

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.ai.core.router.core.Router
import com.brirolin.base.toolkit.StatusBarUtils
import com.tg.appcommon.android.ToastUtils
import com.brirolin.base.toolkit.finishWithOk
import com.brirolin.base.toolkit.invokeOnClick
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceBoundBinding
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity
import androidx.core.content.ContextCompat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 设备配网 | 绑定过程中异常
 *
 * 设备已被其他用户绑定
 */
@Destination(description = "设备添加|已被其他人绑定", url = "router://brirolin-ai/binding/result/bound-by-other")
class DeviceBindingBoundByOthersActivity : LifecycleComponentsActivity() {

    companion object {

        @Deprecated("unused")
        private const val TAG = "_DeviceBinding__DeviceBindingBoundByOthersActivity_"

        @Deprecated("unused")
        private const val PATH_QUERY_OWNER = "/app/device/query/owner"

        @Deprecated("unused")
        private const val PATH_REQUEST_SHARE = "/app/device-share"
    }

    private lateinit var binding: ActivityBindingDeviceBoundBinding

    /**
     * Set once in onCreate from the "param_device_uuid" extra, and read by both requests as their
     * "uuid" parameter.
     */
    private var deviceUuid: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置状态栏颜色
        val statusBarColor = ContextCompat.getColor(this, R.color.basic_neutral_variant_color_02)
        StatusBarUtils.setStatusBarColor(this, statusBarColor)

        // Must run before requestOwnerName below, or the owner query would go out without the
        // device uuid.
        deviceUuid = intent.getStringExtra("param_device_uuid") ?: ""

        // Android requires window features to be requested before setContentView, so this call
        // cannot move below the inflate and set steps.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityBindingDeviceBoundBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        // Only this button closes the screen back to the caller; the other two leave through the
        // device home or a network request.
        binding.bindAsNew.invokeOnClick { finishWithOk() }
        binding.back.invokeOnClick { launchHome() }
        binding.requestShare.invokeOnClick { postShareRequest() }

        requestOwnerName()
    }

    private fun launchHome() {
        // CLEAR_TOP removes any activities above an existing home instance in the task, so this
        // screen does not stay on the back stack.
        Router.from(this).url("router://brirolin-ai/device/home").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP).go()
    }

    /**
     * Only a successful reply confirms the request and navigates home; a failure reply or error
     * keeps the user here with the message shown.
     */
    private fun postShareRequest() {
        RequestFactory.newBlankBuilder()
            .setPath(PATH_REQUEST_SHARE)
            .putParam("uuid", deviceUuid)
            .postObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response?.isSuccess() == true) {
                    ToastUtils.showToastResOnUi(R.string.txt_send_request)
                    launchHome()
                } else {
                    ToastUtils.showToastTextOnUi(response?.message)
                }
            }, { throwable ->
                ToastUtils.showToastTextOnUi(throwable.message)
            })
    }

    /**
     * Fills the owner label only when the reply succeeds and its data is a JSON primitive; objects
     * or arrays are ignored and the label keeps its layout text.
     */
    private fun requestOwnerName() {
        RequestFactory.newBlankBuilder()
            .setPath(PATH_QUERY_OWNER)
            .putParam("uuid", deviceUuid)
            .postObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response?.isSuccess() == true) {
                    // runCatching swallows any exception from reading the data or formatting the
                    // string, leaving the label unchanged.
                    runCatching {
                        if (response?.data?.isJsonPrimitive == true) {
                            val account = response?.data?.asString
                            // The account string is substituted into the resource format string.
                            binding.owner.text = String.format(getString(R.string.txt_device_owner_info_1), account)
                        }
                    }
                } else {
                    ToastUtils.showToastTextOnUi(response?.message)
                }
            }, { throwable ->
                ToastUtils.showToastTextOnUi(throwable.message)
            })
    }

    private fun bindDevice() {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the key, so the system does not finish the activity; the user is
        // sent home exactly as with the back button.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            launchHome()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
