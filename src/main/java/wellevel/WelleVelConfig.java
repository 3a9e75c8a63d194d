/*
 * Constant build metadata: release type, package name, debugging turned off.
 */
package wellevel;

public final class WelleVelConfig {
  public static final String buildType = "release";

  public static final String packageName = "com.brirolin.module.camera.p2p";

  public static final boolean debuggable = false;

}
