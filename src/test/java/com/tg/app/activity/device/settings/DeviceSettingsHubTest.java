/*
 * Exercises the settings hub over the rule's device. One test clicks each row in a table and
 * checks the recorded intent's target, camera_ext_uuid and bean uuid, then builds that screen. It
 * also goes one screen deeper from three rows and waits for the passed bean to carry the SD card
 * total. Other tests check the time-zone page, receiver cleanup, row names, and four switches plus
 * the power switch. Those switches are set on the device and read back by a new hub. checked and
 * assertNamed read rows for the assertions.
 */
package com.tg.app.activity.device.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.activity.device.DeviceSettingsActivity;
import com.tg.data.bean.DeviceSettingsInfo;
import com.zaldefen.view.SettingItemSwitchView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import stubs.device.DeviceSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings hub of a device: it opens for the device, reads the SD card from it, and its rows
 * open their screens with the device's settings; each of those screens comes up, and some a step
 * further in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsHubTest {
    /**
     * Provides the device whose settings the tests change before opening the hub.
     */
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule();

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        // Set before the hub opens, so the final check can see the total the hub read.
        rule.device.settings.sdTotal = 30000;
        DeviceSettingsActivity hub = SettingsDeviceRule.hub(SettingsDeviceRule.listed);

        // Each entry pairs a row id with the activity class its click should start; all rows are
        // clicked on the same hub.
        Object[][] rows = {
                {R.id.rl_settings_sdcard_state, SDCardStateActivity.class},
                {R.id.rl_settings_picture, PictureSettingsActivity.class},
                {R.id.rl_settings_motion_detection, MotionDetectionActivity.class},
                {R.id.rl_settings_notification_settings, NotificationSettingsActivity.class},
                {R.id.btn_settings_device_reboot, RebootActivity.class},
                {R.id.btn_more_settings, MoreSettingsActivity.class},
                {R.id.rl_settings_video, VideoSettingsActivity.class},
                {R.id.rl_settings_buzzer, AlertSoundActivity.class},
                {R.id.rl_settings_cloud_resolution, CloudResolutionActivity.class},
                {R.id.rl_settings_auto_tracking, AutoTrackingActivity.class},
                {R.id.rl_settings_time_lapse_video_record, TimeLapseSettingsActivity.class},
                {R.id.btn_settings_device_cry, LampCrySettingsActivity.class},
                {R.id.rl_settings_play_sleep_4g, PlaySleep4GActivity.class},
                {R.id.rl_settings_battery_sleep, BatterySleepActivity.class},
                {R.id.rl_settings_parking_monitoring, CarParkingSettingsActivity.class},
                {R.id.settings_guard, GuardExceptionActivity.class},
                {R.id.rl_settings_laboratory, LaboratoryActivity.class},
                {R.id.rl_settings_user_management, LockBellUserMgrActivity.class},
                {R.id.rl_settings_smart_speaker, SmartSpeakerActivity.class},
        };
        for (Object[] row : rows) {
            hub.findViewById((Integer) row[0]).performClick();
            // getNextStartedActivity takes the recorded intent off the queue, so each click's
            // intent is checked before the next row is clicked.
            Intent started = shadowOf(hub).getNextStartedActivity();
            assertNotNull("row opened nothing: " + ((Class<?>) row[1]).getSimpleName(), started);
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            assertEquals(SettingsDeviceRule.UUID, started.getStringExtra("camera_ext_uuid"));
            DeviceSettingsInfo passed = started.getParcelableExtra("settings_ext_device_info");
            assertEquals(SettingsDeviceRule.UUID, passed.uuid);
            // setup runs the screen through create, start and resume; a screen failing to come up
            // fails the test at its row.
            Robolectric.buildActivity(((Class<?>) row[1]).asSubclass(Activity.class), started).setup();
        }
        // Each entry: parent row id, parent class, row id in that parent, and child class.
        Object[][] deeper = {
                {R.id.rl_settings_picture, PictureSettingsActivity.class, R.id.rl_settings_network_service, WaterMarkActivity.class},
                {R.id.rl_settings_picture, PictureSettingsActivity.class, R.id.rl_settings_exchange, ScreenSwapActivity.class},
                {R.id.rl_settings_buzzer, AlertSoundActivity.class, R.id.rl_settings_change_alert_sound, AlertSoundListActivity.class},
        };
        for (Object[] row : deeper) {
            Activity parent = SettingsDeviceRule.tap(hub, (Integer) row[0], ((Class<?>) row[1]).asSubclass(Activity.class));
            SettingsDeviceRule.tap(parent, (Integer) row[2], ((Class<?>) row[3]).asSubclass(Activity.class));
        }
        // The hub read the card from the device (816 -> 817) into the settings it passes on.
        SettingsDeviceRule.await("card not read", () -> {
            // Each poll clicks the row again and reads the newest intent, since the bean carries
            // the total only once the hub has it.
            hub.findViewById(R.id.rl_settings_sdcard_state).performClick();
            DeviceSettingsInfo passed = shadowOf(hub).getNextStartedActivity().getParcelableExtra("settings_ext_device_info");
            return passed.total == 30000;
        });
    }

    @Test
    public void timeZoneRowOpensTheServersTimeZonePage() throws Exception {
        GlobalConfigHelper.getInstance().fetchConfig(null); // as the device list does at its start
        MoreSettingsActivity more = Robolectric.buildActivity(MoreSettingsActivity.class,
                SettingsDeviceRule.fromHub(R.id.btn_more_settings)).setup().get();
        // A one-element array lets the lambda keep the intent for the assertions after await.
        Intent[] opened = new Intent[1];
        SettingsDeviceRule.await("time-zone page not opened", () -> {
            // Clicked again on each poll until the row starts something.
            more.findViewById(R.id.rl_settings_device_timezone).performClick();
            opened[0] = shadowOf(more).getNextStartedActivity();
            return opened[0] != null;
        });
        assertEquals(CloudServiceActivity.class.getName(), opened[0].getComponent().getClassName());
        // The URL is the assertion message, so a failure shows what was opened.
        assertTrue(opened[0].getStringExtra("key_weburl"), opened[0].getStringExtra("key_weburl").contains("/webview/timezone"));
    }

    @Test
    public void closedMoreSettingsLeavesNoReceiver() throws Exception {
        // Destroyed first; any receiver still registered whose class is nested in
        // MoreSettingsActivity fails the loop below.
        MoreSettingsActivity more = Robolectric.buildActivity(MoreSettingsActivity.class,
                SettingsDeviceRule.fromHub(R.id.btn_more_settings)).setup().pause().stop().destroy().get();
        for (ShadowApplication.Wrapper registered : shadowOf(more.getApplication()).getRegisteredReceivers()) {
            assertFalse("closed screen's receiver still registered", registered.broadcastReceiver.getClass().getEnclosingClass() == MoreSettingsActivity.class);
        }
    }

    @Test
    public void shownRowsCarryTheirNames() throws Exception {
        DeviceSettingsActivity hub = SettingsDeviceRule.hub(SettingsDeviceRule.listed);
        // A camera, not a car device, must not show the car service entry.
        assertFalse("a camera shows the car service entry", hub.findViewById(R.id.car_service_icon).isShown());
        Activity[] screens = {hub,
                SettingsDeviceRule.tap(hub, R.id.rl_settings_picture, PictureSettingsActivity.class),
                SettingsDeviceRule.tap(hub, R.id.btn_more_settings, MoreSettingsActivity.class)};
        for (Activity screen : screens) {
            // Requiring a count above zero also fails a screen where no named row was found.
            assertTrue(screen.getClass().getSimpleName() + " shows no settings row", assertNamed(screen.getWindow().getDecorView()) > 0);
        }
    }

    @Test
    public void switchesAreTheCamerasAndStay() throws Exception {
        // These features are put before the hub opens.
        rule.device.settings.features.put("ExtInstructions", "ai-switch+status-led+voice-prompt+close-device");
        rule.device.settings.features.put("AlarmLight", "yes");
        rule.device.settings.features.put("Microphone", "Muteable");
        int[] rows = {R.id.rl_settings_status_light, R.id.rl_settings_alarm_light, R.id.rl_settings_device_microphone, R.id.rl_settings_device_broadcast};
        DeviceSettingsActivity hub = SettingsDeviceRule.hub(SettingsDeviceRule.listed);
        // checked gives one character per row, in the array's order: "-" hidden, "1" on, "0" off.
        // "1011" means every row except the alarm light is on, so one tap on each gives "0100".
        SettingsDeviceRule.await("switches not read", () -> checked(hub, rows).equals("1011"));
        for (int row : rows) {
            hub.findViewById(row).findViewById(R.id.sw_settings_content).performClick();
        }
        DeviceSettings camera = rule.device.settings;
        // The fields are joined in the same order as the rows (status light, alarm light,
        // microphone, broadcast as voicePrompt), so "0100" is each row flipped once.
        SettingsDeviceRule.await("switches not set", () -> ("" + camera.statusLed + camera.alarmLight + camera.microphone + camera.voicePrompt).equals("0100"));
        MoreSettingsActivity more = SettingsDeviceRule.tap(hub, R.id.btn_more_settings, MoreSettingsActivity.class);
        // The close-device switch in More settings; the device's open field becomes 0.
        more.findViewById(R.id.rl_settings_deivce_close).findViewById(R.id.sw_settings_content).performClick();
        SettingsDeviceRule.await("camera not switched off", () -> camera.open == 0);
        SettingsDeviceRule.closeHubs();

        // reopened from the list: the camera's values (after its 32805), and its power state (1046)
        DeviceSettingsActivity again = SettingsDeviceRule.hub(SettingsDeviceRule.listed);
        SettingsDeviceRule.await("switches not kept", () -> checked(again, rows).equals("0100"));
        SettingsDeviceRule.await("power state not read", () -> {
            // Each poll opens a fresh More settings screen from the new hub, so the switch shows
            // what the hub holds at that moment.
            MoreSettingsActivity reopened = SettingsDeviceRule.tap(again, R.id.btn_more_settings, MoreSettingsActivity.class);
            return !((SettingItemSwitchView) reopened.findViewById(R.id.rl_settings_deivce_close)).isChecked();
        });
    }

    /**
     * A hidden row gives "-", so a row that disappears breaks the compared string as well as a
     * wrong value.
     */
    private static String checked(Activity screen, int[] rows) {
        StringBuilder b = new StringBuilder();
        for (int row : rows) {
            SettingItemSwitchView view = screen.findViewById(row);
            b.append(!view.isShown() ? "-" : view.isChecked() ? "1" : "0");
        }
        return b.toString();
    }

    /** Each shown settings row (arrow, switch or box) has its word; returns how many there are. */
    private static int assertNamed(View view) {
        // A shown name view counts as one row; its ancestors are climbed to the nearest
        // com.zaldefen.view.SettingItem class, whose id names the row in the failure message.
        if (view.getId() == R.id.tv_item_text_name && view.isShown()) {
            View row = view;
            while (!row.getClass().getName().startsWith("com.zaldefen.view.SettingItem")) row = (View) row.getParent();
            assertTrue("row with no name: " + row.getResources().getResourceEntryName(row.getId()),
                    ((TextView) view).getText().length() > 0);
            return 1;
        }
        // Any other view counts the rows among its children; leaves and hidden name views add 0.
        int rows = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) rows += assertNamed(((ViewGroup) view).getChildAt(i));
        }
        return rows;
    }
}
