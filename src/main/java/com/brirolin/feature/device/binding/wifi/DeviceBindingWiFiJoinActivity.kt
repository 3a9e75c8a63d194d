/*
 * Joins the phone to the Wi-Fi network whose SSID comes from the launching intent, using
 * DeviceApConnect and a password the user types. onCreate sets up the UI, two loading dialogs and
 * the connector, then shows the scanning dialog and starts a first connectAfterScan. The
 * connector's callback drives onWiFiScanned, onWiFiConnected and showError. Tapping next passes
 * the password and calls connectAfterScan again. Success finishes with OK and any error reveals
 * the error layout, while onDestroy releases only what onCreate got to create.
 */
package com.brirolin.feature.device.binding.wifi

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Window
import androidx.core.content.ContextCompat
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.StatusBarUtils
import com.tg.appcommon.android.ToastUtils
import com.brirolin.base.toolkit.finishWithCancel
import com.brirolin.base.toolkit.finishWithOk
import com.brirolin.base.toolkit.invokeOnClick
import com.brirolin.base.toolkit.postToMainThread
import com.brirolin.base.toolkit.show
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceWifiJoinBinding
import com.brirolin.module.add.connect.DeviceApConnect
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity
import com.tg.appcommon.android.TgLogger
import app.loading.LoadingDialog

@Destination(
    url = "router://brirolin-ai/binding/wifi/join",
    description = "设备添加|加入指定WiFi"
)
class DeviceBindingWiFiJoinActivity : LifecycleComponentsActivity() {

    companion object {
        private const val TAG = "_DeviceBinding_DeviceBindingWiFiJoinActivity_"

        private const val PARAM_SSID = "ssid"
    }

    private lateinit var deviceApConnect: DeviceApConnect

    private lateinit var loadingDialog: LoadingDialog
    private lateinit var scanningDialog: LoadingDialog

    private lateinit var binding: ActivityBindingDeviceWifiJoinBinding

    /**
     * Stays empty until onCreate reads the extra; an empty value makes onCreate cancel before any
     * listener, dialog or connector is created.
     */
    private var targetWiFiSsid = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.basic_neutral_variant_color_02))

        // Called before setContentView because a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        targetWiFiSsid = intent.getStringExtra(PARAM_SSID) ?: ""

        val binding = ActivityBindingDeviceWifiJoinBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        this.binding = binding

        // Returning here leaves loadingDialog, scanningDialog and deviceApConnect uninitialized,
        // which is why onDestroy checks isInitialized on each.
        if (TextUtils.isEmpty(targetWiFiSsid)) {
            TgLogger.infoWithProcess(TAG, "[onCreate] param ssid is empty")
            finishWithCancel()
            return
        }

        binding.wifiPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Next is enabled only when the trimmed password is non-empty, so "  " keeps it
                // disabled while " ab " enables it. The untrimmed text is what connectToTargetWiFi
                // later sends.
                binding.next.isEnabled =
                    !TextUtils.isEmpty(binding.wifiPassword.text.toString().trim())
            }

        })

        binding.passwordVisibility.invokeOnClick {
            if (binding.passwordVisibility.isChecked) {
                //显示
                binding.wifiPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                //隐藏
                binding.wifiPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            }

            // After the transformation method changes, the cursor is placed after the last
            // character so typing continues at the end. This is skipped when the field holds only
            // whitespace.
            if (!TextUtils.isEmpty(binding.wifiPassword.text.toString().trim())) {
                binding.wifiPassword.setSelection(binding.wifiPassword.text.toString().length)
            }
        }

        binding.next.run {
            invokeOnClick {
                connectToTargetWiFi()
            }
        }

        binding.back.invokeOnClick {
            finishWithCancel()
        }

        binding.descText
            .text = String.format(
            resources.getString(R.string.please_allow_join_wifi), targetWiFiSsid
        )
        binding.connectManual.text = String.format(
            resources.getString(R.string.join_wifi_fail_tips_6), targetWiFiSsid
        )
        binding.connectManual.invokeOnClick {
            // When the user comes back from the system settings, onResume runs and asks the
            // connector to recheck the connection.
            deviceApConnect.openWifiSettings()
        }
        binding.connectViaOtherWay.invokeOnClick {
            ToastUtils.showToastTextOnUi("路由跳转")
        }

        loadingDialog = LoadingDialog(this)
        loadingDialog.setMessageRes(R.string.scan_qrcode_connecting)

        scanningDialog = LoadingDialog(this)
        scanningDialog.setMessageRes(R.string.searching)

        // Maps the connector's three callbacks onto this activity. onError ignores the code, so
        // every failure ends in the same error layout.
        deviceApConnect =
            DeviceApConnect.newInstance(this, targetWiFiSsid, null, object : DeviceApConnect.ConnectCallback {
                override fun onStatusChanged(deviceScanned: Boolean) {
                    this@DeviceBindingWiFiJoinActivity.onWiFiScanned(deviceScanned)
                }

                override fun onConnected() {
                    this@DeviceBindingWiFiJoinActivity.onWiFiConnected()
                }

                override fun onError(code: Int) {
                    showError()
                }

            })

        // The scanning dialog stays up until the first status change or an error dismisses it. The
        // false flag here contrasts with the true passed once a password has been entered.
        scanningDialog.show()
        deviceApConnect.connectAfterScan(false)
    }

    override fun onDestroy() {
        super.onDestroy()

        // dialogs are not created when onCreate returned early
        if (::scanningDialog.isInitialized && scanningDialog.isShowing) {
            scanningDialog.dismiss()
        }
        if (::loadingDialog.isInitialized && loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
        if (::deviceApConnect.isInitialized) {
            deviceApConnect.destroy()
        }
    }

    override fun onResume() {
        super.onResume()
        deviceApConnect.verifyApConnected()
    }

    private fun connectToTargetWiFi() {
        // The check avoids calling show again when next is tapped while a connection attempt is
        // already showing the dialog.
        if (!loadingDialog.isShowing) {
            loadingDialog.show()
        }
        // The password is handed over exactly as typed.
        deviceApConnect.setTargetApPassword(binding.wifiPassword.text.toString())
        deviceApConnect.connectAfterScan(true)
    }

    /**
     * Finding the network shows the password row and disables next until the user types something,
     * via the watcher above. Otherwise only the scanning dialog is dismissed.
     */
    private fun onWiFiScanned(deviceScanned: Boolean) {
        if (scanningDialog.isShowing) {
            scanningDialog.dismiss()
        }
        if (deviceScanned) {
            binding.next.isEnabled = false
            binding.wifiPassword.show()
            binding.passwordVisibility.show()
        }
    }

    private fun onWiFiConnected() {
        // Finishing is posted to the main thread, as showError does for its UI work, so the
        // callback does not have to arrive there.
        postToMainThread {
            finishWithOk()
        }
    }

    private fun showError() {
        // Skips all UI changes once the activity is finishing or destroyed, because onDestroy may
        // already have dismissed the dialogs.
        if (isFinishing || isDestroyed) {
            return
        }
        // Both dialogs are dismissed because an error can arrive during the initial scan or during
        // a connection attempt.
        postToMainThread {
            if (scanningDialog.isShowing) {
                scanningDialog.dismiss()
            }
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
            binding.errorLayout.show()
        }
    }
}
