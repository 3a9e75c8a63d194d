/*
 * Static accessors that return the OS release string, device model and brand directly from
 * android.os.Build.
 */
package com.tg.appcommon.android;

import android.os.Build;

public class DeviceInfo {
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
