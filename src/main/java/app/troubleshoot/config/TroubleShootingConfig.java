/*
 * Constant build metadata for this module: release type, package name, not debuggable.
 */
package app.troubleshoot.config;

public final class TroubleShootingConfig {
  public static final String buildType = "release";

  public static final String packageName = "com.brirolin.core.trouble.shooting";

  public static final boolean debuggable = false;

}
