/*
 * Searches for devices that broadcast their own Wi-Fi access point. search() creates a
 * DeviceApScanner, filtered by the WifiScanPrefix SSID prefix, and starts it. Each batch of AP
 * results is turned into SearchedDevice entries keyed by SSID and passed to the base class's
 * refresh(). The base class calls search() from onCreate and owns the timeout, and onDestroy stops
 * the scanner after the base class has cancelled its timers.
 */
package com.brirolin.feature.device.binding.search

import android.net.wifi.ScanResult
import com.brirolin.ai.core.router.annotations.Destination
import com.tg.appcommon.android.ToastUtils
import com.brirolin.module.add.ap.DeviceApScanner
import com.brirolin.module.add.ap.SsidPrefixFilter
import com.brirolin.module.core.wifi.scan.WifiScanPrefix

@Destination(
    url = "router://brirolin-ai/binding/search/ap",
    description = "设备添加|AP设备搜索"
)
class DeviceBindingApSearchActivity : DeviceBindingSearchActivity() {

    /**
     * Null until search() runs, and replaced each time it runs.
     */
    private var scanner: DeviceApScanner? = null

    override fun onDestroy() {
        super.onDestroy()
        scanner?.stopScan()
    }

    override fun onSearchTimeout() {
        super.onSearchTimeout()
        ToastUtils.showToastTextOnUi("没搜到！！！")
    }

    override fun search() {
        super.search()
        scanner = DeviceApScanner.create(
            this,
            SsidPrefixFilter(WifiScanPrefix.prefix),
            object : DeviceApScanner.ScanListener {

                // Plain Wi-Fi results are ignored; only the prefix-filtered AP results feed the
                // list.
                override fun onWifiScanResults(scanResult: List<ScanResult>?) {
                }

                override fun onApScanResults(scanResult: List<ScanResult>?) {
                    val result = mutableListOf<SearchedDevice>()
                    scanResult?.forEach {
                        val name = it.SSID
                        // Only the SSID is used, as the identity. The name stays empty, so the
                        // adapter shows the SSID on the name line.
                        result.add(SearchedDevice(identity = name))
                    }
                    refresh(result)
                }

                override fun onError(errorCode: Int) {
                    // A scanner error takes the same path as a search timeout.
                    onSearchTimeout()
                }

                override fun onFinish() {}
            }
        )
        scanner?.setMaxScanCount(Int.MAX_VALUE)
        scanner?.startScan()
    }
}
