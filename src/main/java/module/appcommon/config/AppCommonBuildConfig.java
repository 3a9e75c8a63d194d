package module.appcommon.config;

/**
 * Release build constants with debugging off, logging and checks on, and an empty application
 * suffix.
 */
public final class AppCommonBuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LOG_ENABLED = true;
  public static final boolean CHECK_ENABLED = true;
  public static final String APPLICATION_ID = "com.module.appcommon";
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_SUFFIX = "";
}
