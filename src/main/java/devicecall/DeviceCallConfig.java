/*
 * Constant build metadata: release type, package name, debugging turned off.
 */
package devicecall;

public final class DeviceCallConfig {
  public static final String buildType = "release";

  public static final String packageName = "com.brirolin.module.device.call";

  public static final boolean debuggable = false;

}
