/*
 * Contract for the Wi-Fi operations used during device setup. It covers building and enabling
 * configurations, adding or removing networks, scanning behind location and Wi-Fi checks, storing
 * the transport type, and releasing the process-wide network binding. Callers reach the
 * implementation through WifiScanHolder.
 */
package com.brirolin.module.core.wifi.scan;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import java.util.List;

public interface AccessPointScanner {

    WifiConfiguration createWifiConfiguration(String SSID, String Password, WifiCipherType Type);

    void removeNetwork(WifiConfiguration wifiConfig, Context context);

    boolean isNetworkConnected(Context context);

    int getSavedNetworkType(Context context);

    void saveCurrentNetworkType(Context context);

    void saveNetworkType(Context context, int type);

    void requestWifiNetwork(Context context);

    void addWifi(String wifiSSid, String password, Context context, boolean cancelCurrentConnectedWifi);

    void scanWifi(Context context, Runnable wifiDisabledTask, Runnable gpsDisabledTask);

    void addOpenWifi(String ssid, Context context);

    void removeOpenWifi(Context context, String ssid);

    void connectSavedWifi(String wifi);

    /**
     * cipherType may be null. AccessPointScanImpl then treats it as open when it has to build a
     * configuration itself.
     */
    void addWifiNetwork(String wifi, String pwd, Context context, boolean cancelCurrentConnectedWifi,
                        WifiCipherType cipherType);

    void startWifiScan(Context context);

    void addWifiWithPassword(String currentWifi, String wifi, String pwd);

    boolean enableWifiConfiguration(WifiConfiguration wifiConfig, Context context);

    boolean isLocationEnabled(Context context);

    List<WifiConfiguration> getSavedNetworks(Context context);

    boolean isInternetReachable();

    /**
     * 解绑app全局网络
     */
    void unbindProcessNetwork(Context context);
}
