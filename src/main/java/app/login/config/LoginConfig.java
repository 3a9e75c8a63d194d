/*
 * Constant build metadata for a release, non-debuggable build: type, flavor and package name.
 */
package app.login.config;

public final class LoginConfig {
  public static final String buildType = "release";

  public static final String flavor = "gg";

  public static final String packageName = "com.tg.login";

  public static final boolean debuggable = false;

}
