/*
 * Build constants for the router module: release build type, package name, and debug off.
 */
package router.config;

public final class RouterConfig {
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "com.brirolin.feature.router.urls";
    public static final boolean DEBUG = false;
}
