/*
 * Compile-time constants for a release build: debug off, plus the package name and build type.
 */
package com.brirolin.module.camera.webrtc;

/**
 * Build-time configuration constants.
 */
public final class BuildInfo {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.brirolin.module.camera.webrtc";
  public static final String BUILD_TYPE = "release";
}
