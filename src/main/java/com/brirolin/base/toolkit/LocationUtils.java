package com.brirolin.base.toolkit;

import android.content.Context;
import android.location.LocationManager;

/**
 * Whether the system location switch is on (Wi-Fi scans need it).
 */
public class LocationUtils {

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }
}
