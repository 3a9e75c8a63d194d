package com.tg.app.activity.device.settings;

import android.content.Intent;

import com.tg.app.R;
import com.tg.app.activity.device.DeviceSettingsActivity;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings hub of a device: it opens for the device, reads the SD card from it, and its rows
 * open their screens with the device's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsHubTest {
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule();

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        rule.device.settings.sdTotal = 30000;
        DeviceSettingsActivity hub = SettingsDeviceRule.hub(77, SettingsDeviceRule.UUID, null);

        Object[][] rows = {
                {R.id.rl_settings_sdcard_state, SDCardStateActivity.class},
                {R.id.rl_settings_picture, PictureSettingsActivity.class},
                {R.id.rl_settings_motion_detection, MotionDetectionActivity.class},
                {R.id.rl_settings_notification_settings, NotificationSettingsActivity.class},
                {R.id.btn_settings_device_reboot, RebootActivity.class},
                {R.id.btn_more_settings, MoreSettingsActivity.class},
        };
        for (Object[] row : rows) {
            hub.findViewById((Integer) row[0]).performClick();
            Intent started = shadowOf(hub).getNextStartedActivity();
            assertNotNull("row opened nothing: " + ((Class<?>) row[1]).getSimpleName(), started);
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            assertEquals(SettingsDeviceRule.UUID, started.getStringExtra("camera_ext_uuid"));
            DeviceSettingsInfo passed = started.getParcelableExtra("settings_ext_device_info");
            assertEquals(SettingsDeviceRule.UUID, passed.uuid);
        }
        // The hub read the card from the device (816 -> 817) into the settings it passes on.
        SettingsDeviceRule.await("card not read", () -> {
            hub.findViewById(R.id.rl_settings_sdcard_state).performClick();
            DeviceSettingsInfo passed = shadowOf(hub).getNextStartedActivity().getParcelableExtra("settings_ext_device_info");
            return passed.total == 30000;
        });
    }
}
