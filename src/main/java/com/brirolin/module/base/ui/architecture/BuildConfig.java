package com.brirolin.module.base.ui.architecture;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.brirolin.module.base.ui.architecture";
  public static final String BUILD_TYPE = "release";
}
