package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.app.R;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.login.LoginTestBase;
import com.zaldefen.view.SettingItemTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stubs.server.StandInAccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notifications: the page shows the device's alert types and push interval from the server,
 * sets a new interval, the do-not-disturb period (NotifyMessageTimeSettingsActivity) and turns
 * every alert off (/personal/new_edit).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest extends LoginTestBase {

    @Test
    public void setsIntervalQuietHoursAndPush() throws Exception {
        StandInAccount owner = StandInAccount.register(server, "owner@n.example", "secret1");
        long deviceId = owner.bind("uuid-notify-1", "camera");
        String device = "{\"token\":\"" + owner.token + "\",\"device_id\":\"" + deviceId + "\"";
        StandInAccount.call(server, "/personal/new_edit", device + ",\"is_push\":\"1\",\"push_interval\":\"60\",\"push_params\":[\"motion\",\"body\"]}");
        HttpConfigurations.getInstance().setUserToken(owner.token);

        DeviceItem item = new DeviceItem();
        item.uuid = "uuid-notify-1";
        item.id = deviceId;
        item.p2p_id = item.uuid; // as the server lists it
        item.attrs = "{\"protocol\":\"ppcs\"}";
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.deviceID = deviceId;
        Intent intent = new Intent(app, NotificationSettingsActivity.class).putExtra("ext_device_info", item)
                .putExtra("settings_ext_device_info", info).putExtra("from", 0).putExtra("camera_ext_uuid", item.uuid);
        NotificationSettingsActivity screen = Robolectric.buildActivity(NotificationSettingsActivity.class, intent).setup().get();
        SettingItemTextView interval = screen.findViewById(R.id.rl_settings_notification_settings);
        String[] names = screen.getResources().getStringArray(R.array.notification_intervals);
        await(() -> names[0].equals(interval.getContent().getText().toString()));
        assertEquals(names[0], interval.getContent().getText().toString());
        // The doorbell type is not listed.
        assertEquals(3, ((ListView) screen.findViewById(R.id.setting_list)).getAdapter().getCount());

        interval.performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.interval_list)).performItemClick(null, 2, 2);
        await(() -> config(device).get("push_interval").equals(300L));
        assertEquals(300L, config(device).get("push_interval"));

        screen.findViewById(R.id.rl_settings_sensitivity).performClick();
        NotifyMessageTimeSettingsActivity quiet = Robolectric.buildActivity(NotifyMessageTimeSettingsActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ((CompoundButton) quiet.findViewById(R.id.sw_settings_device_picture_status)).setChecked(true);
        await(() -> config(device).get("undisturbed") != null);
        Map<?, ?> quietHours = (Map<?, ?>) config(device).get("undisturbed");
        assertEquals("on", quietHours.get("on_off"));
        assertEquals("22:00", quietHours.get("start"));

        screen.findViewById(R.id.rl_all_message_body).findViewById(R.id.sw_settings_content).performClick();
        await(() -> config(device).get("is_push").equals(0L));
        assertEquals(List.of(), config(device).get("push_params"));
    }

    private Map<?, ?> config(String device) {
        try {
            return (Map<?, ?>) StandInAccount.call(server, "/personal/index", device + "}");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
