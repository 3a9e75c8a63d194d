package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.app.R;
import com.tg.data.bean.DeviceSettingsInfo;
import com.zaldefen.view.SettingItemTextView;
import com.zaldefen.view.SettingItemTextViewEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import stubs.device.DeviceSettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lights: the hub opens the light menu of a day/night camera with a timed double light; the mode
 * page shows the device's mode and its timers, and sets a new mode (32788); the timer page lists
 * the device's timers (1162), an edited timer is written back (1160) keeping its days and a new
 * one is added; a
 * camera with automatic day/night opens the double light page, which sets its mode.
 */
@RunWith(RobolectricTestRunner.class)
public class LightSettingsActivityTest {
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule();

    @Test
    public void setsModeAndEditsTimer() throws Exception {
        DeviceSettings device = rule.device.settings;
        device.features.put("DayNight", "yes");
        device.features.put("DoubleLight", "timer");
        device.doubleLight = 3;
        // One timer, every day 08:00-20:00, on.
        device.timers = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(1).putInt(20)
                .put(new byte[]{8, 0, 0, 0, 20, 0, 0, 0}).putShort((short) 1).putShort((short) 0x7F).putInt(1).array();
        Intent opened = SettingsDeviceRule.fromHub(R.id.rl_settings_double_light,
                i -> i.<DeviceSettingsInfo>getParcelableExtra("settings_ext_device_info").doubleLight == 3);
        assertEquals(LightSettingsActivity.class.getName(), opened.getComponent().getClassName());
        LightSettingsActivity menu = Robolectric.buildActivity(LightSettingsActivity.class, opened).setup().get();
        SettingItemTextView modeRow = menu.findViewById(R.id.rl_settings_double_light);
        assertEquals(menu.getString(R.string.settings_open_regularly), modeRow.getContent().getText().toString());

        DoubleLightActivity modes = SettingsDeviceRule.tap(menu, R.id.rl_settings_double_light, DoubleLightActivity.class);
        SettingItemTextViewEx timesRow = modes.findViewById(R.id.rl_settings_times);
        String oneOn = modes.getString(R.string.time_action_selected_count, 1);
        SettingsDeviceRule.await("timers not counted", () -> oneOn.equals(((TextView) timesRow.findViewById(R.id.tv_item_text_mark)).getText().toString()));

        LightTimesActivity times = SettingsDeviceRule.tap(modes, R.id.rl_settings_times, LightTimesActivity.class);
        ListView list = times.findViewById(R.id.time_list);
        SettingsDeviceRule.await("timers not listed", () -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.switch_bg).performClick();
        AddTimeActionActivity edit = Robolectric.buildActivity(AddTimeActionActivity.class,
                shadowOf(times).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.txt_end_time).performClick();
        CruiseActivityTest.turn(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_week_time_hour), 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_week_time_submit).performClick();
        edit.findViewById(R.id.ib_settings_right_toolbar).performClick();
        SettingsDeviceRule.await("timer not saved", edit::isFinishing);
        ByteBuffer saved = ByteBuffer.wrap(device.timers).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(22, saved.get(16));
        assertEquals(0x7F, saved.getShort(22));
        AddTimeActionActivity add = SettingsDeviceRule.tap(times, R.id.detection_area_submit, AddTimeActionActivity.class);
        add.findViewById(R.id.ib_settings_right_toolbar).performClick();
        SettingsDeviceRule.await("timer not added", () -> ByteBuffer.wrap(device.timers).order(ByteOrder.LITTLE_ENDIAN).getInt(4) == 2);

        // Row 1 is "always on".
        ((ListView) modes.findViewById(R.id.double_light_list)).performItemClick(null, 1, 1);
        SettingsDeviceRule.await("mode not set", () -> device.doubleLight == 1);
        modes.onBackPressed();
        assertEquals(1, shadowOf(modes).getResultIntent().<DeviceSettingsInfo>getParcelableExtra("settings_ext_device_info").doubleLight);
        // A camera that switches day and night by itself opens the double light page instead.
        device.features.put("DayNight", "auto");
        DoubleLightAutoActivity auto = Robolectric.buildActivity(DoubleLightAutoActivity.class, SettingsDeviceRule.fromHub(
                R.id.rl_settings_double_light, i -> i.getComponent().getClassName().endsWith("DoubleLightAutoActivity"))).setup().get();
        // Row 0 is the double light (smart) mode.
        ((ListView) auto.findViewById(R.id.double_light_list)).performItemClick(null, 0, 0);
        SettingsDeviceRule.await("auto mode not set", () -> device.doubleLight == 2);
    }
}
