/*
 * Runs against LoginTestBase's server and logged-in account. ownHub opens a hub for one of the
 * account's devices. The info page shows the name "Hall", and renaming through
 * ChangeDeviceNameActivity is checked in the server's device list. Confirming the hub's delete
 * dialog empties that list. devices posts the user token to the list endpoint and returns its
 * "list" entry.
 */
package com.tg.app.activity.device.settings;

import android.os.Looper;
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

    /**
     * Closes every hub after each test, so none carries over to the next.
     */
    @After
    public void closeHubs() {
        SettingsDeviceRule.closeHubs();
    }

    @Test
    public void renamesAndDeletes() throws Exception {
        DeviceSettingsActivity hub = SettingsDeviceRule.ownHub(server, "uuid-info-1");

        DeviceInfoActivity info = SettingsDeviceRule.tap(hub, R.id.rl_settings_device_info, DeviceInfoActivity.class);
        assertEquals("Hall", ((TextView) info.findViewById(R.id.nametv)).getText().toString());
        ChangeDeviceNameActivity rename = SettingsDeviceRule.tap(info, R.id.namelayout, ChangeDeviceNameActivity.class);
        ((EditText) rename.findViewById(R.id.change_nick_name_edit_text)).setText("Porch");
        rename.findViewById(R.id.toolbar_select).performClick();
        // The server's list is read only once the rename screen is finishing.
        await(rename::isFinishing);
        assertEquals("Porch", devices().get(0).get("name"));

        hub.findViewById(R.id.btn_settings_delete_device).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lays the dialog out, as a phone draws it
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos);
        // The confirm button must be shown and have a width, so the click lands on a laid-out
        // button.
        assertTrue(confirm.isShown() && confirm.getWidth() > 0);
        confirm.performClick();
        // Polls the server's list until the unbound device is gone.
        await(() -> devices().isEmpty());
        assertTrue(devices().isEmpty());
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> devices() {
        try {
            // The reply is cast to a map whose "list" entry is a list of maps, one per device,
            // each with a "name".
            return (List<Map<String, Object>>) ((Map<?, ?>) StandInAccount.call(server, "/app/device/list/detail",
                    "{\"token\":\"" + HttpConfigurations.getInstance().getUserToken() + "\"}")).get("list");
        } catch (Exception e) {
            // Any failure of the call or cast becomes an AssertionError, which fails the test.
            throw new AssertionError(e);
        }
    }
}
