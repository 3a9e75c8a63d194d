package com.appbase.custom.base;

/**
 * The latest app version the server offers.
 */
public class AppVersionBean {
    private int version_no;

    public int getVersion_no() {
        return version_no;
    }
}
