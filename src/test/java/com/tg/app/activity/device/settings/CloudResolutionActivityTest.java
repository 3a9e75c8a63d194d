/*
 * Checks the cloud resolution screen, opened from a hub over a camera with hd and sd resolutions.
 * Each screen is built only once the hub's passed bean carries the expected cloudResolution.
 * VideoSettingsActivityTest.flag reads a list row's marker. Picking row 1 (high) makes the device
 * store 0, and a screen reopened from the same hub marks row 1. The second test pauses and resumes
 * the screen before picking, then only waits for the hub's intent to carry 0.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.widget.ListView;

import com.tg.app.R;
import com.tg.app.activity.device.DeviceSettingsActivity;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/**
 * Cloud resolution: the hub reads the camera's (its feature reply's CVideoQuality); the screen
 * sets the chosen one on the camera (32808 -> 32809), which the hub then passes on.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudResolutionActivityTest {
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule("camera", "Resolutions=hd+sd");

    /**
     * Reads cloudResolution from the bean under "settings_ext_device_info"; fromHub uses this as
     * its condition for taking the hub's intent.
     */
    static boolean resolution(Intent started, int resolution) {
        return ((DeviceSettingsInfo) started.getParcelableExtra("settings_ext_device_info")).cloudResolution == resolution;
    }

    @Test
    public void setsHighResolution() throws Exception {
        // The device holds 1 for normal, so row 0 is expected marked; picking row 1 turns the
        // device's value into 0.
        rule.device.settings.cloudResolution = 1; // normal
        DeviceSettingsActivity hub = SettingsDeviceRule.hub(SettingsDeviceRule.listed);
        CloudResolutionActivity screen = Robolectric.buildActivity(CloudResolutionActivity.class,
                SettingsDeviceRule.fromHub(hub, R.id.rl_settings_cloud_resolution, started -> resolution(started, 1))).setup().get();
        ListView list = screen.findViewById(R.id.resolution_list);
        // flag returns 1 for row 0 here, the row matching the device's value 1.
        assertEquals(1, VideoSettingsActivityTest.flag(list, 0));

        list.performItemClick(null, 1, 1); // high
        SettingsDeviceRule.await("resolution not set on the camera", () -> rule.device.settings.cloudResolution == 0);

        // confirmed by the camera and passed on to the hub
        CloudResolutionActivity again = Robolectric.buildActivity(CloudResolutionActivity.class,
                SettingsDeviceRule.fromHub(hub, R.id.rl_settings_cloud_resolution, started -> resolution(started, 0))).setup().get();
        // Row 1 is now the marked one, matching the 0 the hub passed on.
        assertEquals(1, VideoSettingsActivityTest.flag(again.findViewById(R.id.resolution_list), 1));
    }

    @Test
    public void setsResolutionAfterComingBack() throws Exception {
        rule.device.settings.cloudResolution = 1; // normal
        DeviceSettingsActivity hub = SettingsDeviceRule.hub(SettingsDeviceRule.listed);
        ActivityController<CloudResolutionActivity> screen = Robolectric.buildActivity(CloudResolutionActivity.class,
                SettingsDeviceRule.fromHub(hub, R.id.rl_settings_cloud_resolution, started -> resolution(started, 1))).setup();
        screen.pause().resume(); // the user looks away and comes back
        ((ListView) screen.get().findViewById(R.id.resolution_list)).performItemClick(null, 1, 1); // high
        // The returned intent is unused; the call is the check, since it succeeds only once the
        // hub's intent carries 0.
        SettingsDeviceRule.fromHub(hub, R.id.rl_settings_cloud_resolution, started -> resolution(started, 0));
    }
}
