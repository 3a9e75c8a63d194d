/*
 * Opens motion detection from the hub once the device feature is stored, then taps its detection
 * zone row into DetectionAreaActivity. The display switch there must be checked while the device's
 * zoneVisible is 1. After a tap on the switch, the device holds 0 and the switch reads unchecked.
 */
package com.tg.app.activity.device.settings;

import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.tg.app.R;
import com.zaldefen.view.SettingItemSwitchViewEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * Detection zone: opened from motion detection, its display switch shows whether the camera draws
 * the zone in the picture (828 -> 829) and switches it there (826).
 */
@RunWith(RobolectricTestRunner.class)
public class DetectionAreaActivityTest {
    /**
     * A camera whose motion detection capabilities list sensitivity and visiblezone.
     */
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule("camera", "MD-Capabilities=sensitivity+visiblezone");

    @Test
    public void displaySwitchShowsAndSetsTheCamerasZoneDisplay() throws Exception {
        rule.device.settings.zoneVisible = 1;
        // The predicate waits until a device feature is stored for UUID before the hub's intent is
        // taken.
        MotionDetectionActivity motion = Robolectric.buildActivity(MotionDetectionActivity.class,
                SettingsDeviceRule.fromHub(R.id.rl_settings_motion_detection,
                        started -> DeviceFeatureObjectBox.queryDeviceFeature(SettingsDeviceRule.UUID) != null)).setup().get();
        DetectionAreaActivity screen = SettingsDeviceRule.tap(motion, R.id.detection_zone, DetectionAreaActivity.class);
        SettingItemSwitchViewEx display = screen.findViewById(R.id.rl_settings_display_area);
        SettingsDeviceRule.await("camera's zone display not shown", display::isChecked);
        assertTrue(display.isShown());

        // The click goes to the row's inner switchView, not to the row itself.
        display.switchView.performClick();

        SettingsDeviceRule.await("zone display not switched off on the camera", () -> rule.device.settings.zoneVisible == 0);
        SettingsDeviceRule.await("switch turned back", () -> !display.isChecked());
    }
}
