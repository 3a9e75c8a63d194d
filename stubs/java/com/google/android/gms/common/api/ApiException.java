/*
 * Stand-in for Google Sign-In (play-services-auth), sign-in service beside the Play services
 * stand-ins of this folder: only the members the app calls.
 */
package com.google.android.gms.common.api;

/** A failed Play services call, with its status. */
public class ApiException extends Exception {
    private final Status status;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + CommonStatusCodes.getStatusCodeString(status.getStatusCode()));
        this.status = status;
    }

    public int getStatusCode() { return status.getStatusCode(); }

    public String getStatusMessage() { return CommonStatusCodes.getStatusCodeString(status.getStatusCode()); }
}
