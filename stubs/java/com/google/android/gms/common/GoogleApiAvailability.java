/*
 * Stand-in for Google Play services base (client, results, tasks), which no registry here serves:
 * only the members the app calls.
 */
package com.google.android.gms.common;

import android.content.Context;

/** Play services are present wherever these stand-ins are (they are part of the app). */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() { return INSTANCE; }

    public int isGooglePlayServicesAvailable(Context context) {
        return context == null ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
    }
}
