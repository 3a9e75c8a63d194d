/*
 * Constant build metadata for this module: release type, package name, not debuggable.
 */
package device.binding;

public final class ConfigurePlatformConfig {
  public static final String buildType = "release";

  public static final String packageName = "com.brirolin.feature.configure.platform";

  public static final boolean debuggable = false;

}
