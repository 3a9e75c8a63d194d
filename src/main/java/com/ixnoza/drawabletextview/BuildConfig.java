package com.ixnoza.drawabletextview;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixnoza.drawabletextview";
  public static final String FLAVOR = "";
  @Deprecated
  public static final String PACKAGE_NAME = "com.ixnoza.drawabletextview";
  public static final int VERSION_CODE = 103;
  public static final String VERSION_NAME = "1.0.3";
  public static final String BUILD_TYPE = "release";
}
