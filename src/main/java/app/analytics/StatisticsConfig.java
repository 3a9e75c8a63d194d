/*
 * Compile-time constants for the statistics module's package name, build type and debug flag.
 */
package app.analytics;

public final class StatisticsConfig {

    public static final String PACKAGE_NAME = "com.brirolin.module.statistics";


    public static final String BUILD_TYPE = "release";


    public static final boolean DEBUG = false;
}
