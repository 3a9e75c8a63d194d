/*
 * Lets the user pick or type a Wi-Fi SSID and password and returns both to the caller as a result
 * Intent. onCreate wires everything: DeviceApScanner's onWifiScanResults callback feeds SSID
 * strings into NearbyWiFiListAdapter, and tapping a row fills the SSID field, collapses the list
 * and moves focus to the password field. A watcher on the SSID field enables the next button,
 * whose click packs both fields into the result and finishes. Scanning starts at the end of
 * onCreate and stops in onDestroy.
 */
package com.brirolin.feature.device.binding.wifi

import android.content.Intent
import android.net.wifi.ScanResult
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.StatusBarUtils
import com.brirolin.base.toolkit.finishWithResult
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.isVisible
import com.brirolin.base.toolkit.invokeOnClick
import com.brirolin.base.toolkit.show
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceWifiConfigureBinding
import com.brirolin.module.add.ap.DeviceApScanner
import com.brirolin.module.add.ap.SsidPrefixFilter
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity
import com.brirolin.module.core.wifi.scan.WifiScanPrefix

@Destination(url = "router://brirolin-ai/binding/wifi/select", description = "设备添加|选择WiFi")
class DeviceBindingWiFiSelectActivity : LifecycleComponentsActivity() {

    /**
     * Created and started in onCreate, and stopped in onDestroy.
     */
    private lateinit var scanner: DeviceApScanner
    private lateinit var listAdapter: NearbyWiFiListAdapter
    private lateinit var binding: ActivityBindingDeviceWifiConfigureBinding

    /**
     * Flips the list between shown and hidden and turns the arrow to match: hidden gives 90
     * degrees, shown gives 270.
     */
    private fun toggleWifiList() {
        if (binding.wifiList.isVisible()) {
            binding.wifiList.gone()
            binding.showWifiList.rotation = DIRECTION_UP
        } else {
            binding.wifiList.show()
            binding.showWifiList.rotation = DIRECTION_DOWN
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.basic_neutral_variant_color_02))
        // The no-title feature has to be requested before setContentView below, or the framework
        // rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityBindingDeviceWifiConfigureBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        // A tapped row copies its SSID into the editable field, hides the list again through
        // toggleWifiList and moves focus so the password can be typed next.
        listAdapter = NearbyWiFiListAdapter(object : NearbyWiFiListAdapter.SsidSelectListener {
            override fun onSsidSelected(ssid: String) {
                binding.wifiSsidEdit.setText(ssid)
                toggleWifiList()
                binding.wifiPasswordEdit.requestFocus()
            }

        })
        binding.wifiList.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
        binding.wifiList.setAdapter(listAdapter)

        binding.showWifiList.invokeOnClick {
            toggleWifiList()
        }

        binding.passwordVisibility.invokeOnClick {
            if (binding.passwordVisibility.isChecked) {
                // show password
                binding.wifiPasswordEdit.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                // hide password
                binding.wifiPasswordEdit.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Swapping the transformation method may leave the caret elsewhere. When the trimmed
            // password is non-empty, the caret is put back at the end of the full, untrimmed text.
            if (!TextUtils.isEmpty(binding.wifiPasswordEdit.text.toString().trim())) {
                binding.wifiPasswordEdit.setSelection(binding.wifiPasswordEdit.text.toString().length)
            }
        }

        binding.wifiSsidEdit.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Next is enabled only while the SSID has a non-blank character, so an SSID made only
            // of spaces keeps it disabled. The password may be empty.
            override fun afterTextChanged(s: Editable?) {
                binding.next.isEnabled = !TextUtils.isEmpty(binding.wifiSsidEdit.text.toString().trim())
            }
        })

        binding.next.invokeOnClick {
            // The caller receives the two values under these extra keys.
            val data = Intent()
            // Only the SSID is trimmed. The password is returned exactly as entered.
            data.putExtra("param_selected_wifi_ssid", binding.wifiSsidEdit.text.toString().trim())
            data.putExtra("param_selected_wifi_password", binding.wifiPasswordEdit.text.toString())
            finishWithResult(data)
        }

        // The scanner gets a filter built from WifiScanPrefix.prefix. Only onWifiScanResults is
        // handled here; AP results, errors and finish are ignored.
        scanner = DeviceApScanner.create(this, SsidPrefixFilter(WifiScanPrefix.prefix), object : DeviceApScanner.ScanListener {
            override fun onApScanResults(results: List<ScanResult>?) {
            }

            override fun onWifiScanResults(results: List<ScanResult>?) {
                // Each result's SSID goes in as-is, so repeated and empty names become separate
                // rows, and null results clear the list.
                val ssids = mutableListOf<String>()
                results?.forEach {
                    ssids.add(it.SSID)
                }
                listAdapter.setSsids(ssids)
            }

            override fun onError(code: Int) {
            }

            override fun onFinish() {
            }
        })
        scanner.startScan()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the scan begun in onCreate when the screen is torn down.
        scanner.stopScan()
    }

    companion object {
        private const val TAG = "_DeviceBinding_DeviceBindingWiFiSelectActivity_"
        /**
         * Arrow rotations in degrees, applied by toggleWifiList.
         */
        private const val DIRECTION_UP = 90f
        private const val DIRECTION_DOWN = 270f
    }

}
