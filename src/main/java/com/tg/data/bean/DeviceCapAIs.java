package com.tg.data.bean;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The AI detections a device names in its CapAI feature (or the server's ai_abilities), a list
 * such as "body+face+tumble"; each check asks whether one is in it.
 */
public class DeviceCapAIs {
    private final Set<String> abilities = new HashSet<>();

    public DeviceCapAIs(String capAI) {
        if (capAI != null) {
            abilities.addAll(Arrays.asList(capAI.toLowerCase(Locale.US).split("[^a-z0-9_]+")));
        }
    }

    public boolean isSupportTumble() {
        return abilities.contains("tumble");
    }

    public boolean isSupportSittingPosition() {
        return abilities.contains("sitting");
    }

    public boolean isSupportTrackingCloseup() {
        return abilities.contains("closeup");
    }

    public boolean isSupportBodyDetectionFrame() {
        return abilities.contains("bodyframe");
    }
}
