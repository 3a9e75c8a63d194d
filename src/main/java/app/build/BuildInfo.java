package app.build;

/**
 * Build exposed attributes.
 */
public final class BuildInfo {

    /**
     * Package name.
     */
    public static final String packageName = "com.facebook.common";

    /**
     * Is debug build.
     */
    public static final boolean debug = false;

    /**
     * Build type.
     */
    public static final String buildType = "release";

}
