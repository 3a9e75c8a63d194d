package com.tg.app.helper;

import android.text.TextUtils;

import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.brirolin.module.core.wifi.scan.WifiToolkit;

/**
 * Tells whether the device can be registered over its hotspot (AP registration): that is the case
 * while the phone is joined to a device hotspot, whose name starts with the device AP prefix. Else
 * the Wi-Fi goes to the device another way (the QR code).
 */
public class ApRegHelper {

    private static final ApRegHelper INSTANCE = new ApRegHelper();

    public static ApRegHelper getInstance() {
        return INSTANCE;
    }

    private ApRegHelper() {
    }

    public boolean isRegAp() {
        String ssid = WifiToolkit.getCurrentSsid();
        return !TextUtils.isEmpty(ssid) && ssid.startsWith(WifiScanPrefix.INSTANCE.getPrefix());
    }
}
