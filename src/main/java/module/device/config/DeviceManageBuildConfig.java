package module.device.config;

/**
 * Release build constants with debugging off, inlined into callers at compile time.
 */
public final class DeviceManageBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brirolin.module.device.manage";
  public static final String BUILD_TYPE = "release";
}
