/*
 * Holds constants for the release build: the build type, an application id and a debug flag set to
 * false.
 */
package app.network.detection;

public final class NetworkDetectionConfig {
  // Fields from build type: release
  public static final String buildType = "release";
  public static final String applicationId = "com.brirolin.module.base.network.detection";
  public static final boolean debug = false;
}
