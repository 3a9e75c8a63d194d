package config;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String buildType = "release";
  public static final String featuredPackage = "com.brirolin.base.toolkit.featured";
}
