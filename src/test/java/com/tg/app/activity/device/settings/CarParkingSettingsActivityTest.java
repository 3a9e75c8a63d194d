/*
 * Sets a car camera's parking monitor from CarParkingSettingsActivity and checks that each value
 * lands in the rule's device settings. Then it rebuilds the screen from the same intent and checks
 * the values are read back. choose opens a row's picker dialog, picks a position and submits it.
 * content returns a row's shown text. The first screen is paused, stopped and destroyed before the
 * second is built.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.widget.ListView;

import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.tg.app.R;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A car camera's parking monitor, opened from its settings hub: the switch, sensitivity, hours
 * and compact video are set on the camera and read back from it when the screen opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class CarParkingSettingsActivityTest {
    /**
     * A drwifi device whose features carry the parking-mon instruction and the time-lapse record
     * config.
     */
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule("drwifi", "ExtInstructions=parking-mon", "RecordConf=time-lapse");

    @Test
    public void setsParkingMonitorOnTheCamera() throws Exception {
        // The predicate ignores the intent and waits until the stored device feature for UUID
        // exists with supportTimeLapse set.
        Intent started = SettingsDeviceRule.fromHub(R.id.rl_settings_parking_monitoring, intent -> {
            DeviceFeature feature = DeviceFeatureObjectBox.queryDeviceFeature(SettingsDeviceRule.UUID);
            return feature != null && feature.supportTimeLapse;
        });
        ActivityController<CarParkingSettingsActivity> screen = Robolectric.buildActivity(CarParkingSettingsActivity.class, started).setup();
        CarParkingSettingsActivity parking = screen.get();
        ((SettingItemSwitchView) parking.findViewById(R.id.time_lapse)).setChecked(true);
        SettingsDeviceRule.await("switch not set on the camera", () -> rule.device.settings.parkingOn == 1);
        choose(parking, R.id.motion_parking_sensitivity, 3); // off, high, middle, low
        choose(parking, R.id.motion_parking_times, 2); // 8, 12, 24 h
        choose(parking, R.id.motion_dparking_compactvideo, 2); // off, 1, 2, 3 s
        // Worked values: position 3 of off, high, middle, low is low, stored as parkingSensitivity
        // 1 and later shown as "Low". Position 2 of 8, 12, 24 h gives 24. Position 2 of off, 1, 2,
        // 3 s gives lapseInterval 2 and "2 s".
        SettingsDeviceRule.await("values not set on the camera", () -> rule.device.settings.parkingSensitivity == 1
                && rule.device.settings.parkingHours == 24 && rule.device.settings.lapseInterval == 2);
        // lapseOn is checked once, after the awaited values, as set by the time-lapse switch.
        assertEquals(1, rule.device.settings.lapseOn);
        // Ending the first screen's life cycle means the second must read the values back from the
        // device, not from the first screen's views.
        screen.pause().stop().destroy();

        CarParkingSettingsActivity again = Robolectric.buildActivity(CarParkingSettingsActivity.class, started).setup().get();
        SettingsDeviceRule.await("values not read back", () -> "Low".equals(content(again, R.id.motion_parking_sensitivity))
                && "24 h".equals(content(again, R.id.motion_parking_times)) && "2 s".equals(content(again, R.id.motion_dparking_compactvideo)));
        assertTrue(((SettingItemSwitchView) again.findViewById(R.id.time_lapse)).isChecked());
        assertTrue(again.findViewById(R.id.motion_dparking_compactvideo).isShown());
    }

    /**
     * The list and submit button are looked up in the latest dialog, so this relies on the row
     * click having just opened it; performItemClick gets a null view and the position as its id.
     */
    private static void choose(CarParkingSettingsActivity parking, int row, int position) {
        parking.findViewById(row).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.interval_list)).performItemClick(null, position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_week_time_submit).performClick();
    }

    /**
     * Reads the text of the row's content view, the value the row shows beside its name.
     */
    private static String content(CarParkingSettingsActivity parking, int row) {
        return ((SettingItemTextView) parking.findViewById(row)).getContent().getText().toString();
    }
}
