/*
 * Stand-in for Google Play services location, which no registry here serves: only the members the
 * app calls, answered from the platform's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** The newest fix any enabled provider holds, or null; needs the location permission. */
    public Task<Location> getLastLocation() {
        try {
            return new Task<>(LocationServices.newestFix(context), null);
        } catch (SecurityException e) {
            return new Task<>(null, e);
        }
    }
}
