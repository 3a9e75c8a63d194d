/*
 * Tests that open the night vision screen directly with a settings info for the rule's UUID, tap
 * row 1, and expect mode value 2 both on the device and in the settings broadcast.
 * listenForSettings registers an application-wide receiver before the screen is built, so no
 * broadcast is missed. An AtomicReference shares the last received info between the receiver and
 * the waits on the test thread. The second test stops and restarts the screen before the tap, so
 * sending and broadcasting must still work after a restart.
 */
package com.tg.app.activity.device.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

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

/**
 * Picture: night vision sets the chosen day/night mode on the device (32792) and, once the
 * device answers, passes the new mode on to the other settings screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NightVisionActivityTest {
    /**
     * Each test method gets its own rule and device, so the mode one test sets does not carry into
     * the other.
     */
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule();

    /** Holds the settings that the screen passes on to the other settings screens. */
    private static AtomicReference<DeviceSettingsInfo> listenForSettings(Context app) {
        AtomicReference<DeviceSettingsInfo> broadcast = new AtomicReference<>();
        // The receiver is registered on the application context with the action the screen
        // broadcasts, so it outlives the screen.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the last broadcast's settings info is kept. A later broadcast overwrites an
                // earlier one.
                broadcast.set(intent.getParcelableExtra("settings_ext_device_info"));
            }
        }, new IntentFilter("Intent_action_device_settings"));
        return broadcast;
    }

    @Test
    public void setsAlwaysNight() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AtomicReference<DeviceSettingsInfo> broadcast = listenForSettings(app);
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.uuid = SettingsDeviceRule.UUID;
        // The screen starts from the device's current mode, copied from the rule.
        info.nightVision = rule.device.settings.nightVision;
        Intent intent = new Intent(app, NightVisionActivity.class).putExtra("settings_ext_device_info", info);
        NightVisionActivity screen = Robolectric.buildActivity(NightVisionActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.night_vision_list);

        // Row 1 is "always night".
        list.performItemClick(null, 1, 1);

        // Tapping row 1 must end with mode value 2 on the device.
        SettingsDeviceRule.await("mode not set on the device", () -> rule.device.settings.nightVision == 2);
        // The broadcast is checked only after the device has the new mode.
        SettingsDeviceRule.await("settings not broadcast", () -> broadcast.get() != null);
        assertEquals(2, broadcast.get().nightVision);
    }

    @Test
    public void setsModeAfterTheUserComesBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AtomicReference<DeviceSettingsInfo> broadcast = listenForSettings(app);
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.uuid = SettingsDeviceRule.UUID;
        // Unlike the first test, nightVision is not copied here, so the info keeps its default
        // mode.
        Intent intent = new Intent(app, NightVisionActivity.class).putExtra("settings_ext_device_info", info);
        // the user leaves the screen for another app and comes back
        NightVisionActivity screen = Robolectric.buildActivity(NightVisionActivity.class, intent).setup()
                .pause().stop().restart().start().resume().get();

        ((ListView) screen.findViewById(R.id.night_vision_list)).performItemClick(null, 1, 1);

        SettingsDeviceRule.await("settings not broadcast", () -> broadcast.get() != null);
        assertEquals(2, broadcast.get().nightVision);
    }
}
