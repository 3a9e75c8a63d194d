/*
 * Checks a car camera hub's Sensitivity row against collision[0] of the device settings. With 3 on
 * the device the row shows the high string. Picking adapter position 2, low in the high, mid, low,
 * off order, writes 1 and the row shows low. A fresh hub after closeHubs still shows low, and
 * collision[1] stays 2.
 */
package com.tg.app.activity.device.settings;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;
import com.tg.app.activity.device.DeviceSettingsActivity;
import com.zaldefen.view.SettingItemTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * A car camera's settings hub: its Sensitivity row shows the camera's collision sensitivity
 * while driving and sets a new one on it, which the hub still shows when opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class CarSensitivityTest {
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule("drwifi");

    @Test
    public void hubShowsAndSetsCollisionSensitivity() throws Exception {
        rule.device.settings.collision[0] = 3;
        DeviceSettingsActivity hub = SettingsDeviceRule.hub(SettingsDeviceRule.listed);
        String high = hub.getString(R.string.settings_sensitivity_high), low = hub.getString(R.string.settings_sensitivity_low);
        SettingsDeviceRule.await("level not read", () -> shows(hub, high));

        hub.findViewById(R.id.rl_settings_sensitivity).performClick();
        RecyclerView levels = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet);
        // The bottom sheet's RecyclerView is measured and laid out by hand at 320 by 470 pixels so
        // that it binds view holders; findViewHolderForAdapterPosition returns null for positions
        // without one.
        levels.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        levels.layout(0, 0, 320, 470);
        levels.findViewHolderForAdapterPosition(2).itemView.performClick(); // high, mid, low, off
        SettingsDeviceRule.await("level not set on the camera", () -> rule.device.settings.collision[0] == 1);
        SettingsDeviceRule.await("row not updated", () -> shows(hub, low));

        // The old hubs are closed, so the low level must come back through a new hub.
        SettingsDeviceRule.closeHubs();
        DeviceSettingsActivity again = SettingsDeviceRule.hub(SettingsDeviceRule.listed);
        SettingsDeviceRule.await("level not kept", () -> shows(again, low));
        assertEquals(2, rule.device.settings.collision[1]); // the parking level is its own
    }

    /**
     * The row counts only if it is shown and its content text equals the level string.
     */
    private static boolean shows(DeviceSettingsActivity hub, String level) {
        SettingItemTextView row = hub.findViewById(R.id.rl_settings_sensitivity);
        return row.isShown() && level.equals(row.getContent().getText().toString());
    }
}
