package config;

/**
 * Switches of this build of the app, next to BuildConfig.
 */
public final class AppConfig {
    /** Whether the device list offers the help on adding a device. */
    private static final boolean ADD_HELP_ENABLED = true;

    private AppConfig() {
    }

    public static boolean isAddHelpEnabled() {
        return ADD_HELP_ENABLED;
    }
}
