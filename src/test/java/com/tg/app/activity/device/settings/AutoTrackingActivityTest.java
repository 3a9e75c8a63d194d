package com.tg.app.activity.device.settings;

import android.content.Intent;

import com.tg.app.R;
import com.tg.data.bean.DeviceSettingsInfo;
import com.zaldefen.view.SettingItemCheckBoxViewEx;
import com.zaldefen.view.SettingItemSwitchViewEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Auto tracking: the hub row opens with the camera's tracking on (trackMode of 32805); the screen
 * reads the tracking mode from the AI flags (814 -> 815) and close-up (844 -> 845), and sets them
 * (812 with its mask, 830); both are still there when the screen is opened again from a new hub.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoTrackingActivityTest {
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule("camera", "AutoTracking=yes", "Cap-AI=closeup", "ExtInstructions=ai-switch");

    private AutoTrackingActivity open() throws InterruptedException {
        Intent intent = SettingsDeviceRule.fromHub(R.id.rl_settings_auto_tracking, started ->
                ((DeviceSettingsInfo) started.getParcelableExtra("settings_ext_device_info")).autoTracking == 1);
        return Robolectric.buildActivity(AutoTrackingActivity.class, intent).setup().get();
    }

    @Test
    public void setsTrackingModeAndCloseupOnTheCamera() throws Exception {
        rule.device.settings.autoTracking = 1;
        rule.device.settings.aiOn = 1;
        AutoTrackingActivity screen = open();
        assertTrue(((SettingItemSwitchViewEx) screen.findViewById(R.id.sw_auto_track)).isChecked());
        SettingItemCheckBoxViewEx mode = screen.findViewById(R.id.cb_auto_track);
        SettingItemCheckBoxViewEx closeup = screen.findViewById(R.id.cb_closeup_track);
        SettingsDeviceRule.await("tracking options not shown", mode::isShown);

        closeup.checkBox.performClick();

        SettingsDeviceRule.await("close-up not set on the camera", () -> rule.device.settings.closeup == 1);
        // the AI filter's flag stays as it was
        SettingsDeviceRule.await("tracking mode not set on the camera", () -> rule.device.settings.aiOn == 3);
        SettingsDeviceRule.closeHubs();
        screen.finish();

        AutoTrackingActivity again = open();
        SettingItemCheckBoxViewEx modeAgain = again.findViewById(R.id.cb_auto_track);
        SettingItemCheckBoxViewEx closeupAgain = again.findViewById(R.id.cb_closeup_track);
        SettingsDeviceRule.await("camera's tracking mode not shown", () -> modeAgain.isChecked() && closeupAgain.isChecked());
        assertEquals(1, rule.device.settings.autoTracking);
    }
}
