/*
 * Opens the temperature alarm screen from settings with temperature support flagged and waits for
 * it to show the high threshold the device holds. It then switches the high alarm on and checks
 * the device's state, the unchanged threshold and the confirmation toast.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;

import com.tg.app.R;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.zaldefen.view.TemperatureHumidityView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import temperature.TemperatureConverter;

import static org.junit.Assert.assertEquals;

/**
 * Detection and alarms: the temperature alarm screen shows the thresholds the device holds and,
 * when the high alarm is switched on, sends it to the device.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureHumiditySettingsActivityTest {
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule();

    @Test
    public void showsAndSwitchesTemperatureAlarm() throws Exception {
        // The 30 placed in slot 1 of the device's array is not in the settings passed in, so
        // seeing it on screen means the screen read it from the device.
        rule.device.settings.temperature[1] = 30;
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.uuid = SettingsDeviceRule.UUID;
        info.supportTemper = true;
        DeviceItem item = new DeviceItem();
        item.uuid = SettingsDeviceRule.UUID;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemperatureHumiditySettingsActivity.class)
                .putExtra("from", TemperatureHumiditySettingsActivity.FROM_SETTINGS)
                .putExtra("settings_ext_device_info", info)
                .putExtra("ext_device_info", item)
                .putExtra("camera_ext_uuid", SettingsDeviceRule.UUID);
        TemperatureHumiditySettingsActivity screen = Robolectric.buildActivity(TemperatureHumiditySettingsActivity.class, intent).setup().get();
        TemperatureHumidityView high = screen.findViewById(R.id.high_temperature);
        // The test runs in the US locale, so the screen shows degrees Fahrenheit.
        int shown = (int) TemperatureConverter.celsiusToFahrenheit(30);
        SettingsDeviceRule.await("device thresholds not shown", () -> high.getDegrees() == shown);

        high.settingsSwitch.performClick();

        // Switching the alarm on should set slot 3 to 1 while slot 1 keeps its 30, so the switch
        // changes the alarm state without touching the threshold.
        SettingsDeviceRule.await("alarm not set on the device", () -> rule.device.settings.temperature[3] == 1);
        assertEquals(30, rule.device.settings.temperature[1]);
        SettingsDeviceRule.await("no answer shown", () -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.camera_send_completed), ShadowToast.getTextOfLatestToast());
    }
}
