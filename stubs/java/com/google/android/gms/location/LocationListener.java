/*
 * Stand-in for Google Play services location, which no registry here serves: only the members the
 * app calls, answered from the platform's LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
