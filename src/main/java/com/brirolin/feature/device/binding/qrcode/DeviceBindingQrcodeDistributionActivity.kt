/*
 * Scans QR codes, treats each result as a device uuid, asks DeviceTypeQueryHelper for its device
 * type, then reads a per-type group configuration and launches the flow that configuration
 * describes. A separate "device.binding.by.type" configuration, subscribed in onCreate, feeds the
 * other-binding-type button. Scanning starts in onResume and stops in onPause. A recognition
 * within one second of the last handled one is dropped; each handled one vibrates, and a non-null
 * one shows the loading dialog and starts the type query. Both subscriptions are released in
 * onDestroy.
 */
package com.brirolin.feature.device.binding.qrcode

import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import com.google.gson.Gson
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.ai.core.router.core.Router
import com.brirolin.base.toolkit.ScreenUtils
import com.brirolin.base.toolkit.StatusBarUtils
import com.tg.appcommon.android.ToastUtils
import com.brirolin.base.toolkit.currentTimeMillis
import com.brirolin.base.toolkit.finishWithCancel
import com.brirolin.base.toolkit.fromJsonOrNull
import com.brirolin.base.toolkit.invokeOnClick
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceQrcodeDistributionBinding
import com.brirolin.feature.device.binding.group.BindingDeviceGroup
import com.brirolin.feature.data.structure.DeviceTypeBean
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity
import com.tg.app.activity.device.binding.DeviceTypeQueryHelper
import com.tg.appcommon.android.TgLogger
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.loading.BottomLoadingDialog
import device.binding.DeviceBindingProvider

@Destination(
    url = "router://brirolin-ai/binding/qrcode/distribution",
    description = "设备添加|扫码分发"
)
class DeviceBindingQrcodeDistributionActivity : LifecycleComponentsActivity() {

    private companion object {
        const val TAG = "_DeviceBinding__DeviceBindingQrcodeDistributionActivity_"
        const val VIBRATE_DURATION_MILLISECONDS = 80L
        /**
         * Minimum gap in milliseconds between handled recognitions; the check uses <=, so a scan
         * exactly 1000 ms after the last one is still ignored.
         */
        const val RECOGNITION_INTERVAL = 1000
    }

    private lateinit var binding: ActivityBindingDeviceQrcodeDistributionBinding

    private var recognizingDialog: BottomLoadingDialog? = null
    private var disposable: Disposable? = null
    /**
     * Per-device-type config subscription, replaced after each successful type query so only the
     * latest scan's configuration can launch a flow.
     */
    private var typeDisposable: Disposable? = null
    /**
     * Latest value of "device.binding.by.type"; it stays empty until that observable emits, and
     * launchDeviceTypeDistribution refuses to navigate while it is empty.
     */
    private var configurationGroup = ""

    /**
     * Time of the last handled recognition; starting at 0 lets the first scan pass the interval
     * check.
     */
    private var recentlyRecognizedMoment: Long = 0

    private fun configureWindow() {
        // requestWindowFeature has to run before setContentView, which is why onCreate calls
        // configureWindow before inflating the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
        supportActionBar?.hide()
        StatusBarUtils.setStatusBarDark(this, true)
        StatusBarUtils.setTransparentStatusBar(this)
    }

    private fun hideLoading() {
        recognizingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    private fun showLoading() {
        // A visible dialog is dismissed before being shown again, so repeated recognitions reuse
        // the single dialog instance.
        hideLoading()
        recognizingDialog?.show()
    }

    private fun launchSpecificTypeDistribution(group: String?, uuid: String?) {
        group?.let {
            val bundle = Bundle()
            bundle.putString("param_device_uuid", uuid)
            // The group string is parsed as JSON into a BindingDeviceGroup; if parsing yields
            // null, nothing is launched and no message is shown.
            Gson().fromJsonOrNull(it, BindingDeviceGroup::class.java)?.launch(this, bundle)
        }
    }

    private fun launchDeviceTypeDistribution() {
        if (TextUtils.isEmpty(configurationGroup)) {
            ToastUtils.showToastTextOnUi("group configuration empty")
            return
        }
        // The raw configuration string goes to the type-selection route unchanged, under
        // "param_device_group".
        Router.instance.from(this)
            .open("router://brirolin-ai/binding/type")
            .withParam("param_device_group", configurationGroup)
            .start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        configureWindow()

        recognizingDialog = BottomLoadingDialog(this).apply { setMessage("设备识别中...") }

        binding = ActivityBindingDeviceQrcodeDistributionBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }

        // Moves the top navigation bar down by the status bar height, because configureWindow
        // makes the status bar transparent.
        with(binding.topNavigation.layoutParams as RelativeLayout.LayoutParams) {
            topMargin = StatusBarUtils.getStatusBarHeight(this@DeviceBindingQrcodeDistributionActivity)
            binding.topNavigation.layoutParams = this
        }

        binding.topNavigation.left.invokeOnClick { finishWithCancel() }
        binding.topNavigation.left.setImageResource(R.drawable.basic_icon_arrow_back_l_light)

        binding.otherBindingType.invokeOnClick { launchDeviceTypeDistribution() }
        binding.noScanResult.invokeOnClick { ToastUtils.showToastTextOnUi("TODO ...") }

        binding.qrCodeScanView.setOnQrCodeScanListener {
            onQrcodeRecognized(it)
        }

        // Keeps configurationGroup current for the other-binding-type button; values are delivered
        // on the main thread.
        disposable = DeviceBindingProvider.observeConfig("device.binding.by.type")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                configurationGroup = it
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.qrCodeScanView.release()
        hideLoading()
        if (disposable?.isDisposed == false) {
            disposable?.dispose()
        }
        typeDisposable?.dispose()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // The back key takes the same finishWithCancel path as the navigation arrow instead of
            // the default handling.
            KeyEvent.KEYCODE_BACK -> {
                finishWithCancel()
                true
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Scanning runs only while the activity is in the foreground; onResume restarts it.
        binding.qrCodeScanView.stopScan()
    }

    override fun onResume() {
        super.onResume()
        binding.qrCodeScanView.startScan()
    }

    private fun onQrcodeRecognized(qrcode: String?) {

        TgLogger.infoWithProcess(TAG, "[onQrcodeRecognized] $qrcode")

        // Ignore recognitions that arrive too soon after the previous one
        if ((currentTimeMillis() - recentlyRecognizedMoment) <= RECOGNITION_INTERVAL) {
           return
        }

        // Example: a scan at t=5000 is handled and stored; one at 5800 (gap 800) is dropped; one
        // at 6001 (gap 1001) is handled.
        recentlyRecognizedMoment = currentTimeMillis()

        // The device vibrates for every recognition that passes the interval check, including a
        // null one, because the null check comes after.
        with(getSystemService(VIBRATOR_SERVICE) as Vibrator) {
            vibrate(VIBRATE_DURATION_MILLISECONDS)
        }

        // A null result stops here: no loading dialog and no query.
        qrcode?.let {
            showLoading()
            requireSpecificTypeDistribution(it)
        }
    }

    private fun requireSpecificTypeDistribution(uuid: String) {
        DeviceTypeQueryHelper.newInstance().queryDeviceType(uuid, object : DeviceTypeQueryHelper.DeviceTypeCallback {

            override fun onSuccess(deviceTypeBean: DeviceTypeBean) {
                // device_type becomes the suffix of the configuration key read below.
                val deviceType = deviceTypeBean.device_type
                TgLogger.infoWithProcess(TAG, "[requireSpecificTypeDistribution][onSuccess] deviceType = $deviceType")
                // Disposing the previous subscription stops an earlier scan's configuration from
                // launching a flow after a newer query succeeds.
                typeDisposable?.dispose()
                typeDisposable = DeviceBindingProvider.observeConfig("device.binding.qrcode.distribution.$deviceType")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Every emission hides the dialog and launches; if the observable emits
                        // more than once, the flow is launched again.
                        hideLoading()
                        launchSpecificTypeDistribution(it, uuid)
                    }
            }

            // Both failure paths hide the loading dialog so another scan can be handled once the
            // interval has passed.
            override fun onBadRequest() {
                hideLoading()
                ToastUtils.showToastTextOnUi("uuid not exist")
            }

            override fun onError(code: Int, message: String?) {
                hideLoading()
                ToastUtils.showToast(this@DeviceBindingQrcodeDistributionActivity, "Error while query device type: $code, $message")
            }
        })
    }
}
