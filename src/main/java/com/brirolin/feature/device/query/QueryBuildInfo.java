/*
 * Compile-time constants for a release, non-debug build and this module's application ID.
 */
package com.brirolin.feature.device.query;

public final class QueryBuildInfo {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String APPLICATION_ID = "com.brirolin.feature.device.query";
}
