/*
 * Waits for fine location permission, finishing with OK once it is granted and with cancel on the
 * back button or back key. onCreate finishes OK if the permission is already held, then shows a
 * vendor-specific hint and a button that opens this app's system settings page. onResume re-checks
 * on every return to the screen, including from settings, and requests the permission again.
 * onRequestPermissionsResult either finishes OK or records the denial time. onResume uses that
 * time to skip a new request within MINIMAL_PERMISSION_CHECK_DURATION of a denial.
 */
package com.brirolin.feature.device.binding.permission

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.DeviceUtils
import com.brirolin.base.toolkit.LocationUtils
import com.brirolin.base.toolkit.StatusBarUtils
import com.brirolin.base.toolkit.currentTimeMillis
import com.brirolin.base.toolkit.finishWithCancel
import com.brirolin.base.toolkit.finishWithOk
import com.brirolin.base.toolkit.invokeOnClick
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDevicePermissionBinding
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity

@Destination(
    description = "设备添加|权限申请",
    url = "router://brirolin-ai/binding/permission"
)
class DeviceBindingPermissionActivity : LifecycleComponentsActivity() {

    private lateinit var binding: ActivityBindingDevicePermissionBinding

    /**
     * Time of the latest denial, taken from currentTimeMillis(). It stays 0 until the first
     * denial, so the first onResume compares against 0.
     */
    private var lastRejectPermissionMoment = 0L

    /**
     * Builds an application-details settings intent with a package: URI for this app so the user
     * can grant the permission by hand; onResume checks again when the user comes back.
     */
    private fun launchApplicationDetail() {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    /**
     * Vendor-specific instructions for Xiaomi, Huawei and the Oppo family are chosen only when
     * location services are enabled; otherwise, and for other vendors, the generic text is used.
     */
    @StringRes
    private fun permissionDescResId(): Int {
        return if (LocationUtils.isLocationEnabled(this)) {
            when {
                DeviceUtils.isXiaomi() -> {
                    R.string.enable_location_permission_detail_tips_xiaomi
                }
                DeviceUtils.isHuawei() -> {
                    R.string.enable_location_permission_detail_tips_huawei
                }
                DeviceUtils.isOppoFamily() -> {
                    R.string.enable_location_permission_detail_tips_oppo
                }
                else -> {
                    R.string.enable_location_permission_detail_tips
                }
            }
        }
        else{
            R.string.enable_location_permission_detail_tips
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(locationPermissionGranted()){
            finishWithOk()
        }
        StatusBarUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.basic_neutral_variant_color_02)
        )
        // Must precede setContentView, as window features cannot be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityBindingDevicePermissionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        binding.back invokeOnClick {
            finishWithCancel()
        }
        binding.setting invokeOnClick {
            launchApplicationDetail()
        }
        binding.desc.text = getText(permissionDescResId())
    }

    /**
     * The hardware back key ends with the same cancel result as the on-screen back button instead
     * of the default finish.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finishWithCancel()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if(requestCode == PERMISSION_REQUEST_CODE){
            // Only the first result is read because only one permission is requested. An empty
            // result array counts as a denial and records the time.
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                finishWithOk()
            } else {
                lastRejectPermissionMoment = currentTimeMillis()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if(locationPermissionGranted()){
            finishWithOk()
        }
        else {
            // Ask again only if the last rejection is not too recent
            val sinceLastReject = currentTimeMillis() - lastRejectPermissionMoment
            // Example: a denial at time t followed by a resume at t+300 gives 300, which is not
            // above 1000, so no request is made. The resume that follows the permission dialog
            // therefore does not prompt again at once.
            if(sinceLastReject > MINIMAL_PERMISSION_CHECK_DURATION) {
                ActivityCompat.requestPermissions(this,
                                                  arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                                                  PERMISSION_REQUEST_CODE)
            }
        }
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked; coarse location alone does not count as granted.
     */
    private fun locationPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        @Deprecated("")
        private const val TAG = "_DeviceBinding_BindingPermissionActivity_"

        @Deprecated("")
        private const val PERMISSION_REQUEST_CODE = 5555

        @Deprecated("")
        private const val MINIMAL_PERMISSION_CHECK_DURATION = 1000
    }

}
