package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.widget.ListView;

import com.appbase.custom.base.SettingData;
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
 * Video: the hub shows the row on a first visit (the device list's abilities); the screen shows
 * the record mode and stream the camera holds (786 -> 787) and sets the chosen ones on it (784 ->
 * 785), which the hub then passes on.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSettingsActivityTest {
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule("camera", "RecordConf=res", "Resolutions=hd+sd");

    static boolean passes(Intent started, int type, int stream) {
        DeviceSettingsInfo info = started.getParcelableExtra("settings_ext_device_info");
        return info.recordType == type && info.recordStream == stream;
    }

    static int flag(ListView list, int row) {
        return ((SettingData) list.getAdapter().getItem(row)).getFlag();
    }

    @Test
    public void setsRecordModeAndStream() throws Exception {
        rule.device.settings.recordType = 1; // all day, the second stream
        rule.device.settings.recordStream = 1;
        DeviceSettingsActivity hub = SettingsDeviceRule.hub(SettingsDeviceRule.listed);
        assertTrue("no Video row on a first visit", hub.findViewById(R.id.rl_settings_video).isShown());
        VideoSettingsActivity screen = Robolectric.buildActivity(VideoSettingsActivity.class,
                SettingsDeviceRule.fromHub(hub, R.id.rl_settings_video, started -> passes(started, 1, 1))).setup().get();
        ListView modes = screen.findViewById(R.id.settings_list_mode);
        ListView streams = screen.findViewById(R.id.settings_list_limpid);
        assertEquals(1, flag(modes, 1));
        assertEquals(1, flag(streams, 1));

        modes.performItemClick(null, 2, 2); // off
        SettingsDeviceRule.await("mode not set on the camera", () -> rule.device.settings.recordType == 0);
        streams.performItemClick(null, 0, 0);
        SettingsDeviceRule.await("stream not set on the camera", () -> rule.device.settings.recordStream == 0);

        // confirmed by the camera, passed on to the hub, shown when the screen opens again
        VideoSettingsActivity again = Robolectric.buildActivity(VideoSettingsActivity.class,
                SettingsDeviceRule.fromHub(hub, R.id.rl_settings_video, started -> passes(started, 0, 0))).setup().get();
        assertEquals(1, flag(again.findViewById(R.id.settings_list_mode), 2));
        assertEquals(1, flag(again.findViewById(R.id.settings_list_limpid), 0));
    }
}
