/*
 * Tests the reboot page: a tap on the reboot row must reach the device once, after which the
 * progress view shows a countdown starting at "90". A second test opens the page with only the
 * camera UUID, destroys it, and expects a later disconnect of the rule's camera to go through.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.view.View;

import com.tg.app.R;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * Network and power: the reboot page restarts the device (32784) and counts down while it comes
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class RebootActivityTest {
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule();

    @Test
    public void restartsTheDevice() throws Exception {
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.uuid = SettingsDeviceRule.UUID;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RebootActivity.class)
                .putExtra("settings_ext_device_info", info)
                .putExtra("camera_ext_uuid", SettingsDeviceRule.UUID);
        RebootActivity screen = Robolectric.buildActivity(RebootActivity.class, intent).setup().get();

        // One tap on the reboot row must make exactly one restart reach the device.
        screen.findViewById(R.id.reboot_layout).performClick();

        SettingsDeviceRule.await("device not restarted", () -> rule.device.settings.reboots == 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reboot_progress).getVisibility());
        // The count is checked right after the restart is seen, with no main-looper time advanced
        // by the test.
        assertEquals("90", ((android.widget.TextView) screen.findViewById(R.id.tv_reboot_progress)).getText().toString());
    }

    @Test
    public void closedScreenLetsTheCameraDisconnect() throws Exception {
        // This page gets only the camera UUID, with no settings info.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RebootActivity.class)
                .putExtra("camera_ext_uuid", SettingsDeviceRule.UUID);
        Robolectric.buildActivity(RebootActivity.class, intent).setup().pause().stop().destroy();

        rule.camera.disconnect(); // as the live view does when it is left
        // If the destroyed page still held the camera, isConnected would stay true and the wait
        // would fail.
        SettingsDeviceRule.await("closed screen still holds the camera", () -> !rule.camera.isConnected());
    }
}
