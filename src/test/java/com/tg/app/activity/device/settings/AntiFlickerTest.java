/*
 * Drives the anti-flicker row of the device info screen against the rule's device. The first test
 * builds DeviceInfoActivity directly from a hand-made settings bean and taps the row. It follows
 * the recorded intent into AntiActivity and picks list row 0. Then it waits until the device's
 * antiFlicker becomes 1 and the reboot toast appears. The second test puts 1 on the device first,
 * takes the hub's intent only once its bean carries envMode 1, and checks that the label reads
 * "60Hz".
 */
package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.app.R;
import com.tg.app.activity.AntiActivity;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Device info: the anti-flicker row shows the mains frequency the hub read from the device (866 ->
 * 867) and sets it on the device (864).
 */
@RunWith(RobolectricTestRunner.class)
public class AntiFlickerTest {
    /**
     * The rule supplies camera and device, whose settings each test writes before opening a screen
     * and reads afterwards.
     */
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule();

    @Test
    public void sixtyHertzIsSetOnTheDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        rule.camera.isShared = false; // the account's own camera (bind_type 1), as the device list hands it over
        // Only uuid and mode are filled; the bean travels under the same
        // "settings_ext_device_info" key the hub uses, so the info page reads it as if the hub had
        // opened it.
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.uuid = SettingsDeviceRule.UUID;
        info.mode = "camera";
        DeviceInfoActivity deviceInfo = Robolectric.buildActivity(DeviceInfoActivity.class,
                new Intent(app, DeviceInfoActivity.class).putExtra("settings_ext_device_info", info)).setup().get();
        deviceInfo.findViewById(R.id.antilayout).performClick();
        // getNextStartedActivity returns the intent the click recorded, or null if the row started
        // nothing, which would fail at getComponent below.
        Intent next = shadowOf(deviceInfo).getNextStartedActivity();
        assertEquals(AntiActivity.class.getName(), next.getComponent().getClassName());
        AntiActivity screen = Robolectric.buildActivity(AntiActivity.class, next).setup().get();

        // Row 0 is 60 Hz; the device starts on 50 Hz.
        ((ListView) screen.findViewById(R.id.record_check_list)).performItemClick(null, 0, 0);

        // The device value is awaited before the toast, so the toast check runs only after the
        // mode has reached the device.
        SettingsDeviceRule.await("mode not set on the device", () -> rule.device.settings.antiFlicker == 1);
        SettingsDeviceRule.await("no answer shown", () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.modify_to_reboot), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheFrequencyTheHubRead() throws Exception {
        rule.device.settings.antiFlicker = 1; // 60 Hz
        // The predicate makes fromHub take the hub's intent only once the passed bean holds
        // envMode 1, the value the hub read back from the device.
        Intent intent = SettingsDeviceRule.fromHub(R.id.rl_settings_device_info,
                started -> ((DeviceSettingsInfo) started.getParcelableExtra("settings_ext_device_info")).envMode == 1);
        DeviceInfoActivity deviceInfo = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        assertEquals("60Hz", ((TextView) deviceInfo.findViewById(R.id.antitv)).getText().toString());
    }
}
