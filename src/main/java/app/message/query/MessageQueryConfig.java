/*
 * Constant build metadata for this module: release type, package name, not debuggable.
 */
package app.message.query;

public final class MessageQueryConfig {
  public static final String buildType = "release";

  public static final String packageName = "com.brirolin.module.message.query";

  public static final boolean debuggable = false;

}
