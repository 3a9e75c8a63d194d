package com.brirolin.base.toolkit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Reads the current network state from the system services.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != null;
    }

    /**
     * Null when there is no active network with internet capability.
     */
    public static NetworkType getNetworkType(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (capabilities == null) {
            return null;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkType.NETWORK_WIFI;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkType.NETWORK_MOBILE;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return NetworkType.NETWORK_ETHERNET;
        }
        return NetworkType.NETWORK_OTHER;
    }

    /**
     * The Wi-Fi the device is joined to. The SSID loses the quotes the system puts around it; it
     * stays empty when not on Wi-Fi or when the system hides it (no location permission).
     */
    public static WifiAp getWifiAp(Context context) {
        WifiAp wifiAp = new WifiAp();
        wifiAp.ssid = "";
        if (context == null) {
            return wifiAp;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return wifiAp;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return wifiAp;
        }
        String ssid = info.getSSID();
        if (ssid != null && !WifiManager.UNKNOWN_SSID.equals(ssid)) {
            if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            wifiAp.ssid = ssid;
        }
        wifiAp.frequency = info.getFrequency();
        wifiAp.signal = (byte) WifiManager.calculateSignalLevel(info.getRssi(), 100);
        return wifiAp;
    }
}
