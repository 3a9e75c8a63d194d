package feature;

/**
 * Switch of this build of the app for the work-order toolbar above the device list.
 */
public final class FeatureSwitch {
    private static final boolean ENABLED = true;

    private FeatureSwitch() {
    }

    public static boolean isEnabled() {
        return ENABLED;
    }
}
