/*
 * Fixed build constants for this module: release build type, debugging off, module application id.
 */
package com.brirolin.module.login.facebook;

public final class FacebookBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.brirolin.module.login.facebook";
    public static final String BUILD_TYPE = "release";
}
