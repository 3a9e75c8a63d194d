/*
 * Opens the speaker volume screen with a volume of 30 passed in, then moves the seek bar and
 * releases it. It checks that the device received the rounded volume and that a settings broadcast
 * carrying it went out.
 */
package com.tg.app.activity.device.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tg.app.R;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Network and power: the speaker volume screen shows the device's volume and, on release of the
 * seek bar, sets the rounded value on the device and broadcasts the new settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerVolumeActivityTest {
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule();

    @Test
    public void showsAndSetsDeviceVolume() throws Exception {
        rule.device.settings.speakerVolume = 30;
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.uuid = SettingsDeviceRule.UUID;
        info.speakerVolume = rule.device.settings.speakerVolume;
        Context app = RuntimeEnvironment.getApplication();
        AtomicReference<DeviceSettingsInfo> broadcast = new AtomicReference<>();
        // The receiver is registered before the screen is built, so a broadcast sent at any point
        // in the test is caught; it keeps only the settings extra.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.set(intent.getParcelableExtra("settings_ext_device_info"));
            }
        }, new IntentFilter("Intent_action_device_settings"));

        Intent intent = new Intent(app, SpeakerVolumeActivity.class).putExtra("settings_ext_device_info", info);
        SpeakerVolumeActivity activity = Robolectric.buildActivity(SpeakerVolumeActivity.class, intent).setup().get();
        SeekBar seekBar = activity.findViewById(R.id.speaker_volume_seekbar);
        assertEquals(30, seekBar.getProgress());

        // Setting progress 57 updates the label to 60, the rounded value that the release then
        // sends to the device.
        seekBar.setProgress(57);
        assertEquals("60", ((TextView) activity.findViewById(R.id.tv_speaker_volume)).getText().toString());
        // setProgress does not call the listener's stop-tracking callback, so it is called here by
        // hand to act as the user letting go and trigger the send.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);

        // The device's reply comes back on the camera's thread, so both checks wait while the main
        // looper runs.
        SettingsDeviceRule.await("device volume not set", () -> rule.device.settings.speakerVolume == 60);
        SettingsDeviceRule.await("settings not broadcast", () -> broadcast.get() != null);
        assertEquals(60, broadcast.get().speakerVolume);
    }
}
