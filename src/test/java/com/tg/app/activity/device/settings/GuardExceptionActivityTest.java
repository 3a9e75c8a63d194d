/*
 * Opens the Guard page from the settings hub three times, each through open(), which waits until
 * the page has read the guard from the server. The first visit switches the guard on and waits
 * until the server's guard record has switch 1. The second sees it kept and moves the start hour
 * through the time picker, waiting until the server holds 22:00. The third checks that start, the
 * unchanged 20:00 end and the next-day mark. guardInfo() asks the rule's server, so each step
 * checks the stored state, not only the screen.
 */
package com.tg.app.activity.device.settings;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.tg.app.R;
import com.tg.app.activity.device.DeviceSettingsActivity;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * AI guard: the hub shows the Guard row as the server decides; the guard page turns the guard on
 * and moves its start past its end, and shows both again, with the next-day mark, when reopened.
 */
@RunWith(RobolectricTestRunner.class)
public class GuardExceptionActivityTest {
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule();

    @Test
    public void keepsTheGuardHours() throws Exception {
        DeviceSettingsActivity hub = SettingsDeviceRule.hub(SettingsDeviceRule.listed);
        SettingsDeviceRule.await("no guard row", () -> hub.findViewById(R.id.settings_guard).isShown());
        GuardExceptionActivity guard = open(hub);
        SettingItemSwitchView on = guard.findViewById(R.id.sw_settings_device_picture_status);
        assertFalse("guard starts on", on.isChecked());
        on.switchView.performClick();
        assertEquals("08:00", text(guard, R.id.txt_start_time)); // the hours to pick from show as it turns on
        // the change goes out on its own thread: the screen is reopened once the server has it
        SettingsDeviceRule.await("guard not sent", () -> ((Number) guardInfo().get("switch")).intValue() == 1);

        GuardExceptionActivity again = open(hub);
        SettingsDeviceRule.await("guard not kept on", () -> ((SettingItemSwitchView) again.findViewById(R.id.sw_settings_device_picture_status)).isChecked());
        assertEquals("08:00", text(again, R.id.txt_start_time));
        // With the 08:00 start before the 20:00 end, the guard ends the same day and no next-day
        // mark shows.
        assertEquals(View.GONE, again.findViewById(R.id.txt_next_day_time).getVisibility());
        again.findViewById(R.id.txt_start_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The test expects this turn of the hour wheel, from 08:00, to set the start to 22:00.
        CruiseActivityTest.turn(picker.findViewById(R.id.dialog_week_time_hour), 14);
        picker.findViewById(R.id.dialog_week_time_submit).performClick();
        SettingsDeviceRule.await("start not sent", () -> "22:00".equals(guardInfo().get("start")));

        GuardExceptionActivity third = open(hub);
        SettingsDeviceRule.await("start not kept", () -> "22:00".equals(text(third, R.id.txt_start_time)));
        assertEquals("20:00", text(third, R.id.txt_end_time));
        // A 22:00 start after the 20:00 end puts the end on the following day, so the mark shows.
        assertTrue(third.findViewById(R.id.txt_next_day_time).isShown());
        assertEquals("Next day", text(third, R.id.txt_next_day_time));
    }

    /**
     * The interval row is filled only once the page has the guard's data, so waiting for it keeps
     * the checks off a half-loaded page.
     */
    private static GuardExceptionActivity open(DeviceSettingsActivity hub) throws InterruptedException {
        GuardExceptionActivity guard = SettingsDeviceRule.tap(hub, R.id.settings_guard, GuardExceptionActivity.class);
        SettingItemTextView interval = guard.findViewById(R.id.ai_setting_time);
        SettingsDeviceRule.await("guard not read", () -> interval.getContent().getText().length() > 0);
        return guard;
    }

    private Map<?, ?> guardInfo() {
        return (Map<?, ?>) rule.ask("/app/guard/info");
    }

    private static String text(GuardExceptionActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
