/*
 * Build constants for the camera base module: release build type, package name, and debug off.
 */
package camera.config;

public final class CameraBaseConfig {
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "com.brirolin.module.camera.base";
    public static final boolean DEBUG = false;
}
