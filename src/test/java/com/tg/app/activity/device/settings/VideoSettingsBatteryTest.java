/*
 * Checks wake-time settings on a battery-powered camera. The hub row is tapped until the hub
 * passes on the device's 40 seconds, and the screen marks that row. A tap on the 60 s row sets 60
 * on the device, and reopening from the hub shows 60 s marked.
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Video of a battery camera: the screen shows the wake time the camera holds (1068 -> 1069) and
 * sets the chosen one on it (1066), which the hub then passes on.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSettingsBatteryTest {
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule("lpwifi", "RecordConf=res", "power=battery");

    static boolean awake(Intent started, int seconds) {
        // Tells fromHub whether the hub has finished reading the device, by comparing the wake
        // time it passed to the screen.
        return ((DeviceSettingsInfo) started.getParcelableExtra("settings_ext_device_info")).max_awake_time == seconds;
    }

    @Test
    public void setsWakeTime() throws Exception {
        rule.device.settings.wakeSeconds = 40;
        DeviceSettingsActivity hub = SettingsDeviceRule.hub(SettingsDeviceRule.listed);
        VideoSettingsActivity screen = Robolectric.buildActivity(VideoSettingsActivity.class,
                SettingsDeviceRule.fromHub(hub, R.id.rl_settings_video, started -> awake(started, 40))).setup().get();
        ListView times = screen.findViewById(R.id.settings_list_times);
        assertTrue(times.isShown());
        // A flag of 1 on row 1 marks the 40 s choice as the current one.
        assertEquals(1, VideoSettingsActivityTest.flag(times, 1));

        times.performItemClick(null, 2, 2); // 60 s
        SettingsDeviceRule.await("wake time not set on the camera", () -> rule.device.settings.wakeSeconds == 60);

        // confirmed by the camera and passed on to the hub
        VideoSettingsActivity again = Robolectric.buildActivity(VideoSettingsActivity.class,
                SettingsDeviceRule.fromHub(hub, R.id.rl_settings_video, started -> awake(started, 60))).setup().get();
        assertEquals(1, VideoSettingsActivityTest.flag(again.findViewById(R.id.settings_list_times), 2));
    }
}
