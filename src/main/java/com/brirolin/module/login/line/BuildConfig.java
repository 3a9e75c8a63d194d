package com.brirolin.module.login.line;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.brirolin.module.login.line";
  public static final String BUILD_TYPE = "release";
}
