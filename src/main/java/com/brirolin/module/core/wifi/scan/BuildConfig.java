package com.brirolin.module.core.wifi.scan;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.brirolin.module.core.wifi.scan";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}
