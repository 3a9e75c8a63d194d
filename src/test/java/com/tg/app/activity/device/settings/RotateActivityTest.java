/*
 * Opens the rotate screen with the device's current video mode passed in, as the settings hub
 * would, then taps the switch and waits until the device holds the flipped mode and the switch
 * stays on.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.widget.Switch;

import com.tg.app.R;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Picture: the rotate switch shows the device's video mode and flips the picture on the device
 * (880, video mode 3).
 */
@RunWith(RobolectricTestRunner.class)
public class RotateActivityTest {
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule();

    @Test
    public void rotatesThePicture() throws Exception {
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.uuid = SettingsDeviceRule.UUID;
        // Copying the device's own mode keeps the passed-in settings and the device in agreement,
        // so the unchecked start reflects what the device holds.
        info.videoMode = rule.device.settings.videoMode;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RotateActivity.class).putExtra("settings_ext_device_info", info);
        RotateActivity screen = Robolectric.buildActivity(RotateActivity.class, intent).setup().get();
        Switch rotate = screen.findViewById(R.id.roate_switch);
        assertFalse(rotate.isChecked());

        rotate.performClick();

        // The device's reply arrives off the main thread, so await keeps running the main looper
        // until the new mode lands on the device.
        SettingsDeviceRule.await("picture not rotated on the device", () -> rule.device.settings.videoMode == 3);
        SettingsDeviceRule.await("switch not kept on", rotate::isChecked);
        assertTrue(rotate.isChecked());
    }
}
