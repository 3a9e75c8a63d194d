/*
 * Holds constants for the release build: the build type, an application id and a false debug flag.
 */
package app.devicelock;

public final class DeviceLockConfig {
  // Fields from build type: release
  public static final String buildType = "release";
  public static final String applicationId = "com.brirolin.module.device.lock";
  public static final boolean debug = false;
}
