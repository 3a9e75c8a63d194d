package com.brirolin.module.device.info;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brirolin.module.device.info";
  public static final String BUILD_TYPE = "release";
}
