/*
 * Checks that location and then Wi-Fi are on before a Wi-Fi scan. For the first one found off, it
 * shows the matching dialog and returns false.
 */
package com.tg.app.helper;

import android.content.Context;

import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.tg.appcommon.android.PermissionDialogs;
import com.tg.appcommon.android.WifiUtil;

public class WifiScanHelper {

    public static boolean isWifiScanReady(Context context) {
        if (WifiScanHolder.getInstance().isLocationEnabled(context)) {
            if (WifiUtil.isWifiOpen(context)) {
                return true;
            }
            PermissionDialogs.showWifiDialog(context);
            return false;
        }
        PermissionDialogs.showGpsDialog(context);
        return false;
    }
}
