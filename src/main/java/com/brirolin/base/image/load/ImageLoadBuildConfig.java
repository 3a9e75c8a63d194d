/*
 * Compile-time constants for this module: its package identifier, a release build type, and
 * debugging turned off.
 */
package com.brirolin.base.image.load;

public final class ImageLoadBuildConfig {
  public static final String APPLICATION_ID = "com.brirolin.base.image.load";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
}
