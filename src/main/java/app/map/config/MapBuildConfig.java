/*
 * Release build constants with debugging off, inlined into callers at compile time.
 */
package app.map.config;

public final class MapBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tg.map";
  public static final String BUILD_TYPE = "release";
}
