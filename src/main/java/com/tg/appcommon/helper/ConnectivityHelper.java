/*
 * Keeps the app process from staying bound to one network after the system default network
 * changes. register() skips the work while no activity is on top or the top activity's class name
 * contains ".device.add"; otherwise it drops any earlier callback, builds a fresh one and listens
 * for default-network changes. When a network becomes available, the callback clears the
 * process-wide network binding, unless location permission is missing or the phone is on a Wi-Fi
 * network whose SSID starts with the scan prefix. The manager and callback fields are reset
 * together by unregister().
 */
package com.tg.appcommon.helper;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.text.TextUtils;

import com.brirolin.base.toolkit.NetworkUtils;
import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.PermissionHelper;

public class ConnectivityHelper {
    private static final String TAG = "ConnectivityManagerHelper";

    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully built instance.
     */
    private volatile static ConnectivityHelper instance;

    public static ConnectivityHelper getInstance() {
        if (instance == null) {
            synchronized (ConnectivityHelper.class) {
                if (instance == null) {
                    instance = new ConnectivityHelper();
                }
            }
        }

        return instance;
    }

    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * On API 23 this builds the callback, but register() only registers it on API 24 and up.
     */
    private void initCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager = AppContextHolder.getApplication().getSystemService(ConnectivityManager.class);
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    Network preNetwork = ConnectivityManager.getProcessDefaultNetwork();
                    TgLogger.infoWithProcess(TAG, "The getProcessDefaultNetwork   is now: " + preNetwork);
                    PermissionHelper permissionHelper = new PermissionHelper(AppContextHolder.getApplication());
                    // Both location permissions are needed to read the Wi-Fi SSID below, so
                    // without them the binding is left as it is.
                    boolean hasPermission = permissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && permissionHelper.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (!hasPermission) {
                        return;
                    }
                    WifiAp wifiAp = NetworkUtils.getWifiAp(AppContextHolder.getApplication());
                    // On a Wi-Fi network whose SSID starts with the scan prefix, the process
                    // binding is kept.
                    if (!TextUtils.isEmpty(wifiAp.ssid) && wifiAp.ssid.startsWith(WifiScanPrefix.INSTANCE.getPrefix())) {
                        return;
                    }
                    if (preNetwork != null) {
                        // Passing null removes the binding, so process traffic follows the system
                        // default network again.
                        ConnectivityManager.setProcessDefaultNetwork(null);
                    }
                }
            };
        }
    }

    public void register() {
        Activity topActivity = AppContextHolder.getActivityStack().getTopActivity();

        //绑定设备的时候不要强制绑定WiFi
        if (topActivity == null) {
            return;
        }
        if (topActivity.getComponentName().getClassName().contains(".device.add")) {
            return;
        }

        // Unregistering first means at most one callback is registered, even if register() is
        // called repeatedly.
        unregister();
        initCallback();
        if (connectivityManager != null && networkCallback != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            }
        }
    }

    public void unregister() {
        if (connectivityManager != null && networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Throwable throwable) {
                TgLogger.infoWithProcess(TAG, "unregister: error " + throwable);
            }
            connectivityManager = null;
            networkCallback = null;
        }
    }

}
