package app.oss;

/**
 * Constants for the release build type. debug is always false here.
 */
public final class OssConfig {
  // Fields from build type: release
  public static final String buildType = "release";
  public static final String applicationId = "com.tg.oss";
  public static final boolean debug = false;
}
