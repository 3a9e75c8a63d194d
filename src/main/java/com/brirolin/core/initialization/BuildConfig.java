package com.brirolin.core.initialization;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brirolin.core.initialization";
  public static final String BUILD_TYPE = "release";
}
