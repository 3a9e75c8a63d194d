/*
 * Holds one AccessPointScanner in a static field. getInstance returns null until setInstance runs,
 * and each later call replaces the stored scanner.
 */
package com.brirolin.module.core.wifi.scan;

public class WifiScanHolder {

    private static AccessPointScanner instance = null;

    public static void setInstance(AccessPointScanner instance) {
        WifiScanHolder.instance = instance;
    }

    public static AccessPointScanner getInstance() {
        return instance;
    }
}
