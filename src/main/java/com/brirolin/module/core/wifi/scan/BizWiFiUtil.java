/*
 * Wi-Fi helpers that treat an SSID starting with the WifiScanPrefix prefix plus underscore as a
 * device access point. saveWifi stores the current transport type, plus the SSID for ordinary
 * networks, which connectSavedWifi later reads. addCameraWifi joins a device access point under
 * its stitched name, and reconnectWifi and stopScan let go of it. Every method that uses the
 * scanner except stopScan reads it from WifiScanHolder without a null check, so setInstance must
 * run first.
 */
package com.brirolin.module.core.wifi.scan;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.NetworkUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.WifiAp;
import com.tg.appcommon.android.TgLogger;

/**
 * 和业务耦合的连接wifi的方法
 * <p>
 * wifi前缀名特殊处理
 */
public class BizWiFiUtil {
    private static final String TAG = "BizWiFiUtil";

    public static void reconnectWifi(Context context, String wifi){
        if (context == null) {
            return ;
        }
        // Only a device access point is handled. Its entry is removed or the current network
        // disabled, and then the process binding is cleared.
        if (!StringUtils.isEmpty(wifi) && wifi.startsWith(WifiScanPrefix.INSTANCE.getPrefixWithUnderscore())) {
            WifiScanHolder.getInstance().removeOpenWifi(context, wifi);
            WifiScanHolder.getInstance().unbindProcessNetwork(context);
        }
    }

    public static void reconnectCurrentWifi(){
        // getCurrentSsid gives an empty string when there is no connection info, which
        // reconnectWifi ignores.
        String wifi = WifiToolkit.getCurrentSsid();
        TgLogger.debug(TAG, "wifi = " + wifi + "tempConfig == null");
        reconnectWifi(AppContext.getApplication(), wifi);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void addCameraWifi(String wifi){

        String brand = Build.BRAND;

        // The method returns at once when the lowercased device brand equals either listed name.
        if (TextUtils.equals(brand.toLowerCase(), "redmi") ||
                TextUtils.equals(brand.toLowerCase(), "xiaomi")) {
            return;
        }

        WifiAp wifiAp = NetworkUtils.getWifiAp(AppContext.getApplication());
        // The stitched name is compared exactly with the current access point's SSID. When they
        // differ, the network is joined as open. When the device is already on it, only a Wi-Fi
        // network request is made.
        wifi = formatSsid(wifi);
        TgLogger.infoWithProcess(TAG, "addCameraWifi wifi = " + wifi
                + ", wifiAp.ssid = " + wifiAp.ssid);
        if (!wifi.equals(wifiAp.ssid)) {
            TgLogger.infoWithProcess(TAG, "addCameraWifi == wifi = " + wifi + ", wifiAp.ssid = " + wifiAp.ssid);
            WifiScanHolder.getInstance().addOpenWifi(wifi, AppContext.getApplication());
        } else {
            WifiScanHolder.getInstance().requestWifiNetwork(AppContext.getApplication());
        }
    }

    public static void saveWifi(){
        // 保存wifi
        String wifi = WifiToolkit.getCurrentSsid();
        TgLogger.debug(TAG, "savewifi = " + wifi);
        WifiScanHolder.getInstance().saveCurrentNetworkType(AppContext.getApplication());
        // SSIDs of device access points are never saved, so connectSavedWifi does not switch back
        // to one.
        if (!StringUtils.isEmpty(wifi) && !wifi.startsWith(WifiScanPrefix.INSTANCE.getPrefixWithUnderscore())) {
            PreferenceUtils.putStringAsync(AppContext.getApplication(), WifiToolkit.WIFI_NAME_KEY, wifi);
        }
    }

    /**
     * Ends what the network setup holds on the camera's Wi-Fi: the process stops being bound to
     * the network the setup requested. Does nothing before a scanner is set in WifiScanHolder.
     */
    public static void stopScan() {
        AccessPointScanner scanner = WifiScanHolder.getInstance();
        if (scanner != null) {
            scanner.unbindProcessNetwork(AppContext.getApplication());
        }
    }

    @NonNull
    public static String formatSsid(@NonNull String wifi) {
        return DeviceApNameStitcher.INSTANCE.stitchName(wifi);
    }
}
