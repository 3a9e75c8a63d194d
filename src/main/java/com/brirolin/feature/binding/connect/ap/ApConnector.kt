/*
 * Joins a named Wi-Fi access point by polling on the main looper. tryConnect rescans every two
 * seconds until the SSID appears, connectToAp adds the network, and pollConnection waits for the
 * link to complete. Each path ends by passing one Ret to callback, which must be set before
 * startConnect. The errors are 2 when the AP never appears, 3 when a password is missing and 4
 * when the link times out. Both phases share one start time and one 20-second limit.
 */
package com.brirolin.feature.binding.connect.ap

import android.content.Context
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Ret
import com.brirolin.module.core.wifi.scan.WifiScanHolder
import com.tg.appcommon.android.WifiUtil

internal class ApConnector(private val context: Context) {

    companion object {

        const val POLL_INTERVAL_MS = 2000L

        // 连接 ap 超时时间：20s
        const val CONNECT_TIMEOUT_MS = 20000L
    }

    var callback: Consumer<Ret>? = null
    var timeoutMs: Long = CONNECT_TIMEOUT_MS
    private var startTimeMillis: Long = 0
    private val handler = Handler(Looper.getMainLooper())

    fun startConnect(apName: String, apPassword: String?) {
        startTimeMillis = System.currentTimeMillis()
        tryConnect(apName, apPassword)
    }

    private fun pollConnection(apName: String) {
        if (System.currentTimeMillis() - startTimeMillis > timeoutMs) {
            handler.removeCallbacksAndMessages(null)
            callback?.accept(Ret.error(4, "ap connect timeout"))
            return
        }
        if (isConnectedTo(apName)) {
            callback?.accept(Ret.success())
        } else {
            // Each reschedule clears the queue first, so at most one retry is pending; on success
            // none is posted and polling stops.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(
                { pollConnection(apName) },
                POLL_INTERVAL_MS
            )
        }
    }

    private fun tryConnect(apName: String, apPassword: String?) {
        // With the 20000 ms limit, a scan starting 20001 ms after startConnect reports error 2
        // without reading results.
        if (System.currentTimeMillis() - startTimeMillis > timeoutMs) {
            handler.removeCallbacksAndMessages(null)
            callback?.accept(Ret.error(2, "ap not exist"))
            return
        }
        var found = false
        var encrypted = false
        var capabilities = ""
        WifiUtil.removeDuplicateSsids(WifiUtil.getScanResults(context))?.forEach {
            // A match keeps the encryption flag and capabilities of the last matching scan entry.
            if (!TextUtils.isEmpty(it.SSID) && it.SSID == apName) {
                found = true
                encrypted = WifiUtil.isEncrypted(it)
                capabilities = it.capabilities
            }
        }
        if (!found) {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(
                { tryConnect(apName, apPassword) },
                POLL_INTERVAL_MS
            )
        } else {
            // An encrypted AP with a null or empty password stops here with error 3, and no retry
            // is scheduled.
            if (encrypted && TextUtils.isEmpty(apPassword)) {
                // require password
                callback?.accept(Ret.error(3, "password required!"))
                return
            }
            connectToAp(apName, apPassword, encrypted, capabilities)
        }
    }

    private fun connectToAp(
        apName: String,
        apPassword: String?,
        encrypted: Boolean,
        capabilities: String
    ) {
        // Any saved configuration for the SSID is removed before a fresh one is added, using the
        // cipher type read from the scan capabilities when the AP is encrypted.
        WifiUtil.removeWifiConfig(apName, context)
        if (encrypted) {
            WifiScanHolder.getInstance().addWifiNetwork(
                apName,
                apPassword,
                context,
                true,
                WifiUtil.getCipherType(capabilities)
            )
        } else {
            WifiScanHolder.getInstance().addOpenWifi(apName, context)
        }
        pollConnection(apName)
    }

    fun isConnectedTo(apName: String): Boolean {
        val wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        // The reported SSID carries surrounding quotes, so they are stripped before comparing, and
        // a connection counts only once the supplicant state is COMPLETED.
        val currentSsid = wifiInfo?.ssid?.replace("\"", "").orEmpty()
        return currentSsid == apName && wifiInfo?.supplicantState == SupplicantState.COMPLETED
    }

    fun cancelPending() {
        handler.removeCallbacksAndMessages(null)
    }

}
