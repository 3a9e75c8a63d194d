/*
 * Reads Wi-Fi state from WifiManager. It finds the saved entry for an SSID and reports the
 * connected SSID without quotes.
 */
package com.brirolin.module.core.wifi.scan;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.brirolin.base.toolkit.AppContext;

import java.util.List;

public class WifiToolkit {
    public static final String TAG = "WifiToolkit";

    /**
     * Preference key where BizWiFiUtil.saveWifi stores the last ordinary SSID and connectSavedWifi
     * reads it.
     */
    public static final String WIFI_NAME_KEY = "brirolin_wifi_name";

    public static WifiConfiguration findConfiguration(String ssid, Context context) {
        WifiManager connManager = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        List<WifiConfiguration> list = connManager.getConfiguredNetworks();
        // A null list gives null, the same as no match.
        if (list == null) {
            return null;
        }
        for (WifiConfiguration wifiConfig : list) {
            // Saved SSIDs are quoted, so the argument is wrapped before an exact, case-sensitive
            // comparison, and the first match wins.
            if (wifiConfig.SSID.equals("\"" + ssid + "\"")) {
                return wifiConfig;
            }
        }
        return null;
    }


    public static String getCurrentSsid() {

        String ssid = "";

        WifiManager wifiManager = (WifiManager) AppContext.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "";
        }
        // Every double quote is stripped, so a reported "Home" becomes Home.
        ssid = wifiInfo.getSSID().replace("\"", "");

        return ssid;
    }
}
