/*
 * Stand-in for Google Maps (play-services-maps), which no registry here serves: only the members
 * the app calls. The map is a plain view keeping its camera, markers, circles and lines as state;
 * it draws no tiles.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private static boolean initialized;

    public static synchronized int initialize(Context context) {
        if (context == null) throw new NullPointerException("context");
        initialized = true;
        return ConnectionResult.SUCCESS;
    }

    static synchronized boolean isInitialized() {
        return initialized;
    }
}
