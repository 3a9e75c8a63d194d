package com.tg.app.activity.device.settings;

import android.widget.EditText;
import android.widget.TextView;

import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.app.R;
import com.tg.app.activity.ChangeDeviceNameActivity;
import com.tg.app.activity.device.DeviceSettingsActivity;
import com.tg.login.LoginTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stubs.server.StandInAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device info and delete: the hub's device header opens the info page with the device's name,
 * which renames it on the server; deleting the device from the hub unbinds it there.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest extends LoginTestBase {

    @After
    public void closeHubs() {
        SettingsDeviceRule.closeHubs();
    }

    @Test
    public void renamesAndDeletes() throws Exception {
        StandInAccount owner = StandInAccount.register(server, "owner@i.example", "secret1");
        long deviceId = owner.bind("uuid-info-1", "camera");
        HttpConfigurations.getInstance().setUserToken(owner.token);
        DeviceSettingsActivity hub = SettingsDeviceRule.hub(deviceId, "uuid-info-1", "uuid-info-1");

        hub.findViewById(R.id.rl_settings_device_info).performClick();
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        assertEquals("Hall", ((TextView) info.findViewById(R.id.nametv)).getText().toString());
        info.findViewById(R.id.namelayout).performClick();
        ChangeDeviceNameActivity rename = Robolectric.buildActivity(ChangeDeviceNameActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        ((EditText) rename.findViewById(R.id.change_nick_name_edit_text)).setText("Porch");
        rename.findViewById(R.id.toolbar_select).performClick();
        await(rename::isFinishing);
        assertEquals("Porch", devices(owner).get(0).get("name"));

        hub.findViewById(R.id.btn_settings_delete_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        await(() -> devices(owner).isEmpty());
        assertTrue(devices(owner).isEmpty());
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> devices(StandInAccount owner) {
        try {
            return (List<Map<String, Object>>) ((Map<?, ?>) StandInAccount.call(server, "/app/device/list/detail",
                    "{\"token\":\"" + owner.token + "\"}")).get("list");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
