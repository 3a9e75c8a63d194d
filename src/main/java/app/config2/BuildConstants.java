/*
 * Compile-time build constants: build type, version code, default channel and flavor, install
 * referrer package name and debug flag.
 */
package app.config2;

public final class BuildConstants {

    public static final String BUILD_TYPE = "release";


    public static final int VERSION_CODE = -1;


    public static final String DEFAULT_CHANNEL = "";


    public static final String DEFAULT_FLAVOR = "";


    public static final String INSTALL_REFERRER_PACKAGE = "com.android.installreferrer";

    public static final boolean DEBUG = false;


}
