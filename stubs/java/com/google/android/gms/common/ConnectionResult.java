/*
 * Stand-in for Google Play services base (client, results, tasks), which no registry here serves:
 * only the members the app calls.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() { return errorCode; }

    public boolean isSuccess() { return errorCode == SUCCESS; }
}
