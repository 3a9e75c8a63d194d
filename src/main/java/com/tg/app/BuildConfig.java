package com.tg.app;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APP_ID = "876039";
    public static final String APP_KEY = "1672e57e";
    public static final String BUILD_TYPE = "release";
    public static final boolean LOG_ENABLED = true;
    public static final String FLAVOR = "gg";
    public static final String APPLICATION_ID = "com.tg.app";
    public static final String PRODUCT_NAME = "AICAM";
    public static final boolean DEBUG_LOGGING = false;
}
