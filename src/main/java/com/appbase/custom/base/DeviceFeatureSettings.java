package com.appbase.custom.base;

import java.util.Map;

/**
 * The device's answer to the feature/setting query (IOCTRL 32804 -> 32805), a JSON object.
 */
public class DeviceFeatureSettings {

    /**
     * {"uuid": ..., "feature": {key: value}, "setting": {key: value}}: what the device can do and
     * its current settings, all values as strings.
     */
    public static class DeviceFeatureSettingsResp {
        public String uuid;
        public Map<String, String> feature;
        public Map<String, String> setting;
    }
}
