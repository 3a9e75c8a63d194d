/*
 * Build constants for the media play module: release build type, package name, and debug off.
 */
package media.config;

public final class MediaPlayConfig {
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "com.brirolin.module.media.play";
    public static final boolean DEBUG = false;
}
