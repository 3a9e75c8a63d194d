package module.wifi.config;

/**
 * Release build constants with debugging off, inlined into callers at compile time.
 */
public final class WifiScanBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brirolin.module.core.wifi.scan.oversea";
  public static final String BUILD_TYPE = "release";
}
