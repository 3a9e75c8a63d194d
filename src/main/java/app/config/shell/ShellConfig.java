/*
 * Build-time constants for the shell feature: a debug flag that is off, its package name, a
 * "release" build type and a fixed version name string.
 */
package app.config.shell;

public final class ShellConfig {

    public static final boolean DEBUG = false;

    public static final String SHELL_PACKAGE = "com.brirolin.shell.feature";

    public static final String BUILD_TYPE = "release";

    public static final String VERSION_NAME = "2022.1117.0324.21";
}
