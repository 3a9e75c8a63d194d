/*
 * Holds fixed build constants for the hub module: its application id, a release build type, and
 * debugging turned off.
 */
package com.brirolin.module.camera.hub;

public final class BuildInfo {
    public static final String APPLICATION_ID = "com.brirolin.module.camera.hub";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}
