/*
 * Shows a QR code that a device scans during pairing. The code holds the Wi-Fi credentials, the
 * current user id and a newly generated bind token. onCreate reads the SSID and password from the
 * intent, wires the buttons and the sample animation, and then calls generateQrCode, which creates
 * the token and draws the code once the image view is laid out. After the box is ticked, Next
 * returns the token as a result extra. While resumed, automatic brightness is switched to manual
 * and the screen is kept on, and onPause restores the saved mode and brightness.
 */
package com.brirolin.feature.device.binding.qrcode

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Window
import androidx.core.content.ContextCompat
import app.util.idgen.IdGenerator
import bindtoken.BindTokenHelper
import com.bumptech.glide.Glide
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.ScreenUtils
import com.brirolin.base.toolkit.StatusBarUtils
import com.brirolin.base.toolkit.finishWithCancel
import com.brirolin.base.toolkit.finishWithResult
import com.brirolin.base.toolkit.invokeOnClick
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceQrcodeDisplayBinding
import com.brirolin.module.qrcode.scan.QrCodeGenerator
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity
import com.tg.appcommon.android.TgLogger

@Destination(
    url = "router://brirolin-ai/binding/qrcode/display",
    description = "设备添加|展示配网二维码"
)
internal class DeviceBindingQrcodeDisplayActivity : LifecycleComponentsActivity() {

    private lateinit var binding: ActivityBindingDeviceQrcodeDisplayBinding
    /**
     * Both values are captured in onResume and written back in onPause. The 0 is only an initial
     * value, replaced at the first onResume.
     */
    private var previousScreenMode: Int = 0
    private var previousScreenBrightness: Int = 0

    /**
     * Set by generateQrCode and returned as-is by Next, so the token in the result is the one
     * encoded in the displayed QR code.
     */
    private var bindToken: String = ""
    private var wifiSsid: String = ""
    private var wifiPwd: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.basic_brand_color_0))

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        wifiSsid = intent.getStringExtra("param_selected_wifi_ssid") ?: ""
        wifiPwd = intent.getStringExtra("param_selected_wifi_password") ?: ""
        // A missing or empty password is encoded as the text "null" (EMPTY_PASSWORD) rather than
        // as an empty string.
        if (TextUtils.isEmpty(wifiPwd)) {
            wifiPwd = EMPTY_PASSWORD
        }

        TgLogger.infoWithProcess(TAG, "[onCreate] wifiSsid: $wifiSsid")
        TgLogger.infoWithProcess(TAG, "[onCreate] wifiPwd: ******")

        val binding = ActivityBindingDeviceQrcodeDisplayBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.hide()

        binding.back.invokeOnClick {
            finishWithCancel()
        }

        binding.checkBox.isChecked = false
        // Next is enabled only while the box is checked, and unchecking it disables Next again.
        binding.checkBox.setOnCheckedChangeListener { _, isChecked ->
            binding.next.isEnabled = isChecked
        }

        // The caller reads the token under param_device_bind_token.
        binding.next.invokeOnClick {
            val intent = Intent().apply {
                putExtra("param_device_bind_token", bindToken)
            }
            finishWithResult(intent)
        }

        Glide.with(this)
            .asGif()
            .load(R.mipmap.device_binding_qrcode_display_sample)
            .into(binding.animation)

        // Choosing another binding type gives the same cancel result as back, so the result code
        // alone does not tell the two apart.
        binding.otherBindingType.invokeOnClick {
            finishWithCancel()
        }

        this.binding = binding

        // Called after the field is assigned, because generateQrCode reads binding.
        generateQrCode()
    }

    private fun generateQrCode() {
        // A fresh token is made on each call. onCreate calls this once per activity instance, so a
        // recreated activity shows a different token and QR code.
        bindToken = IdGenerator.next()
        TgLogger.infoWithProcess(TAG, "[generateQrCode] bindToken: $bindToken")

        // userId is converted to text with toString before being combined with the credentials and
        // token.
        val wifiConfig = BindTokenHelper.buildResult(
            wifiSsid,
            wifiPwd,
            HttpConfigurations.getInstance().userId.toString(),
            bindToken
        )
        // The config carries the Wi-Fi password, so its content is not logged
        TgLogger.infoWithProcess(TAG, "[generateQrCode] wifiConfig created")

        // post waits until the view has been laid out, when measuredWidth holds its real width.
        // The bitmap is square, so a view 600 px wide gets a 600×600 code.
        binding.qrcode.post {
            val qrCodeSize = binding.qrcode.measuredWidth
            val bitmap = QrCodeGenerator.createQrBitmap(wifiConfig, qrCodeSize, qrCodeSize)
            binding.qrcode.setImageBitmap(bitmap)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithCancel()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Restores the values captured in the matching onResume, so leaving the screen undoes the
     * switch to manual mode.
     */
    override fun onPause() {
        super.onPause()
        ScreenUtils.setScreenMode(this, previousScreenMode)
        ScreenUtils.setScreenBrightness(this, previousScreenBrightness)
    }

    override fun onResume() {
        super.onResume()

        // Captured on every resume before any change is made, so onPause restores the values in
        // place before this screen changed them.
        previousScreenMode = ScreenUtils.getScreenMode(this)
        previousScreenBrightness = ScreenUtils.getScreenBrightness(this)

        // Automatic mode (1) is switched to manual (0); the brightness itself is never changed
        // here.
        if (previousScreenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            ScreenUtils.setScreenMode(this, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
        }

        ScreenUtils.keepScreenOn(this)
    }

    private companion object {
        const val TAG = "_DeviceBinding__DeviceBindingQrcodeDisplayActivity_"
        const val EMPTY_PASSWORD = "null"
    }
}
