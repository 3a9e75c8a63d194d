package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceSettingsActivity;
import com.tg.login.LoginTestBase;
import com.tg.data.bean.DeviceSettingsInfo;
import com.zaldefen.view.SettingItemTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stubs.server.StandInAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notifications, from the hub: the page shows the device's alert types and push interval from the
 * server, sets a new interval, the do-not-disturb period (NotifyMessageTimeSettingsActivity) and
 * turns every alert off (/personal/new_edit) with the all-alerts switch, shown as the phone's
 * notifications are enabled; the call page opens its guide and turns doorbell
 * calls off; the WeChat page shows how to get the alerts there.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest extends LoginTestBase {

    @After
    public void closeHubs() {
        SettingsDeviceRule.closeHubs();
    }

    @Test
    public void setsIntervalQuietHoursAndPush() throws Exception {
        DeviceSettingsActivity hub = SettingsDeviceRule.ownHub(server, "uuid-notify-1");
        String device = pushing("uuid-notify-1", ",\"push_interval\":\"60\",\"push_params\":[\"motion\",\"body\"]");
        NotificationSettingsActivity screen = SettingsDeviceRule.tap(hub, R.id.rl_settings_notification_settings, NotificationSettingsActivity.class);
        SettingItemTextView interval = screen.findViewById(R.id.rl_settings_notification_settings);
        String[] names = screen.getResources().getStringArray(R.array.notification_intervals);
        await(() -> names[0].equals(interval.getContent().getText().toString()));
        assertEquals(names[0], interval.getContent().getText().toString());
        // The doorbell type is not listed.
        ListView rows = screen.findViewById(R.id.setting_list);
        assertEquals(3, rows.getAdapter().getCount());
        // Each row reads the name its type has in the messages.
        TextView firstRow = rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_item_text_name);
        assertEquals("Motion", firstRow.getText().toString());

        interval.performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.interval_list)).performItemClick(null, 2, 2);
        await(() -> config(device).get("push_interval").equals(300L));
        assertEquals(300L, config(device).get("push_interval"));

        NotifyMessageTimeSettingsActivity quiet = SettingsDeviceRule.tap(screen, R.id.rl_settings_sensitivity, NotifyMessageTimeSettingsActivity.class);
        View startTime = quiet.findViewById(R.id.txt_start_time);
        assertFalse(startTime.isShown()); // the times hide with quiet hours off
        ((CompoundButton) quiet.findViewById(R.id.sw_settings_device_picture_status)).setChecked(true);
        assertTrue(startTime.isShown());
        await(() -> "on".equals(((Map<?, ?>) config(device).get("undisturbed")).get("on_off"))); // the server answers "off" until the switch reaches it
        Map<?, ?> quietHours = (Map<?, ?>) config(device).get("undisturbed");
        assertEquals("on", quietHours.get("on_off"));
        assertEquals("22:00", quietHours.get("start"));

        // notifications are enabled on the phone, so the all-alerts switch shows, on
        CompoundButton allAlerts = screen.findViewById(R.id.rl_all_message_body).findViewById(R.id.sw_settings_content);
        assertTrue(allAlerts.isShown());
        assertTrue(allAlerts.isChecked());
        allAlerts.performClick();
        await(() -> config(device).get("is_push").equals(0L));
        assertEquals(List.of(), config(device).get("push_params"));
        assertFalse(rows.isShown()); // the alert types hide with all alerts off
    }

    @Test
    public void doorbellCallsAndWechat() throws Exception {
        DeviceSettingsActivity hub = SettingsDeviceRule.ownHub(server, "uuid-notify-2");
        String device = pushing("uuid-notify-2", ",\"push_params\":[\"motion\",\"doorbell\"]");

        DeviceCallSettingsActivity calls = SettingsDeviceRule.tap(hub, R.id.rl_settings_door_lock_call, DeviceCallSettingsActivity.class);
        CompoundButton callSwitch = calls.findViewById(R.id.rl_switch_call).findViewById(R.id.sw_settings_content);
        await(callSwitch::isChecked);
        ShadowBuild.setManufacturer("Xiaomi"); // the phones the guide pages are written for
        DeviceCallNotificationSettingsWebActivity guide = SettingsDeviceRule.tap(calls,
                R.id.rl_message_banner_notification, DeviceCallNotificationSettingsWebActivity.class);
        assertNotNull(shadowOf((WebView) guide.findViewById(R.id.cloud_service_webview)).getLastLoadedUrl());
        callSwitch.performClick();
        assertFalse(calls.findViewById(R.id.rl_message_floating_window).isShown()); // the call permission rows hide with calls off
        await(() -> config(device).get("push_params").equals(List.of("motion")));
        assertEquals(List.of("motion"), config(device).get("push_params"));

        WechatNotifyActivity wechat = SettingsDeviceRule.tap(hub, R.id.rl_settings_wechat, WechatNotifyActivity.class);
        TextView title = wechat.findViewById(R.id.tv_device_title);
        await(() -> title.getText().toString().contains("wechat"));
        assertEquals("uuid-notify-2 (wechat)", title.getText().toString());
    }

    @Test
    public void guideOpensTheDevicesNotifications() throws Exception {
        DeviceSettingsActivity hub = SettingsDeviceRule.ownHub(server, "uuid-notify-3");
        String device = pushing("uuid-notify-3", ",\"push_params\":[\"motion\"]");
        // the notification guide, given the device's settings as the hub hands them on
        Intent fromHub = SettingsDeviceRule.fromHub(hub, R.id.rl_settings_notification_settings, started -> true);
        SettingsGuideActivity guide = Robolectric.buildActivity(SettingsGuideActivity.class, new Intent(hub, SettingsGuideActivity.class)
                .putExtra(SettingsGuideActivity.EXTRA_GUIDE_TYPE, SettingsGuideActivity.GUIDE_TYPE_NOTIFICATION)
                .putExtra("settings_ext_device_info", fromHub.<DeviceSettingsInfo>getParcelableExtra("settings_ext_device_info"))).setup().get();
        ListView rows = guide.findViewById(R.id.guide_list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        NotificationSettingsActivity screen = Robolectric.buildActivity(NotificationSettingsActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.rl_all_message_body).findViewById(R.id.sw_settings_content).performClick();
        await(() -> config(device).get("is_push").equals(0L));
        assertEquals(0L, config(device).get("is_push"));
    }

    /** Sets the device's push state on the server; answers the start of a request naming it. */
    private String pushing(String uuid, String state) throws Exception {
        String device = "{\"token\":\"" + HttpConfigurations.getInstance().getUserToken() + "\",\"device_id\":\"" + uuid + "\"";
        StandInAccount.call(server, "/personal/new_edit", device + state + "}");
        return device;
    }

    private Map<?, ?> config(String device) {
        try {
            return (Map<?, ?>) StandInAccount.call(server, "/personal/index", device + "}");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
