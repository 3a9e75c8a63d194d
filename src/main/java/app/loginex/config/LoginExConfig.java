/*
 * Constant build metadata: release build type, package name, debugging disabled.
 */
package app.loginex.config;

public final class LoginExConfig {
  public static final String buildType = "release";

  public static final String packageName = "com.tg.loginex";

  public static final boolean debuggable = false;

}
