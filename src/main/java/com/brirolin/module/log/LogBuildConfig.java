/*
 * Fixed build constants for the log module: release build, debugging off, package name.
 */
package com.brirolin.module.log;

public final class LogBuildConfig {
  public static final boolean debug = false;
  public static final String buildType = "release";
  public static final String packageName = "com.brirolin.module.log";
}
