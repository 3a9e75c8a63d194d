/*
 * Stand-in for Google Sign-In (play-services-auth), sign-in service beside the Play services
 * stand-ins of this folder: only the members the app calls.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int INTERNAL_ERROR = 8;
    public static final int DEVELOPER_ERROR = 10;
    public static final int CANCELED = 16;

    public static String getStatusCodeString(int code) {
        switch (code) {
            case SUCCESS: return "SUCCESS";
            case SIGN_IN_REQUIRED: return "SIGN_IN_REQUIRED";
            case INTERNAL_ERROR: return "INTERNAL_ERROR";
            case DEVELOPER_ERROR: return "DEVELOPER_ERROR";
            case CANCELED: return "CANCELED";
            default: return "unknown status code: " + code;
        }
    }
}
