/*
 * Holds build-time switches and values as compile-time constants; Java inlines them into the code
 * that reads them, so changing one means recompiling that code.
 */
package app.config4;

/**
 * Constant flags and values.
 */
public class FeatureFlags {

    public static final boolean enableMock = false;

    public static final boolean enableAnalytics = true;

    public static final boolean enableCache = true;

    public static final String revisionCode = "03fa50845c";

    public static final boolean enableLogging = true;

    public static final int maxRetries = 20;

    public static final String platformTag = "HSAB";

    public static final String defaultPlatformTag = "default";

    public static final boolean enableSsl = true;

}
