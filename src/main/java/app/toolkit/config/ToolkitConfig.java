/*
 * Constant build metadata for a release, non-debuggable build, with package name and version
 * string.
 */
package app.toolkit.config;

public final class ToolkitConfig {
  public static final String buildType = "release";

  public static final String packageName = "com.brirolin.base.toolkit.core";

  public static final boolean debuggable = false;

  public static final String version = "2023.0304.0855.8597";
}
