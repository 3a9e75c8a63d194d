/*
 * Compile-time constants for this module: its package identifier, a release build type, an empty
 * flavor and version suffix, debugging off, and -1 as the marker for an unset int.
 */
package com.brirolin.ai.core.router.core;

public final class RouterBuildConfig {
  public static final String APPLICATION_ID = "com.brirolin.ai.core.router.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final String VERSION_SUFFIX = "";
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String DEPRECATED_PACKAGE = "com.brirolin.ai.core.router.core";
  public static final int UNSET_VALUE = -1;
}
