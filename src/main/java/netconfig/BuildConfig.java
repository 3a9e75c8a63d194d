package netconfig;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String buildType = "release";
  public static final String flavor = "default";
  public static final String networkPackage = "com.tg.network";
  public static final boolean enabled = true;
}
