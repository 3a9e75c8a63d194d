/*
 * Tests the device screens that rename a device and set its time zone by driving the real
 * activities and then checking the outcome in the device list that the app itself queries. Each
 * test starts from the account that setUp signs in. Its devices come from account.bind, and
 * listed() reads them back, so a change passes only once the server has stored it.
 */
package com.tg.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.feature.device.query.DeviceQuery;
import com.tg.app.R;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.login.LoginTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInAccount;

/**
 * The device screens of the home part that talk to the server: renaming a device and setting its
 * time zone, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest extends LoginTestBase {
    /**
     * The account signed in before each test; devices bound to it come back in its device list.
     */
    private StandInAccount account;

    @Before
    public void setUp() throws Exception {
        account = signedIn("home@b.example", "secret1");
    }

    /**
     * Queries page 1 of the device list with room for 100 entries and picks the entry by uuid, or
     * returns null when that page doesn't hold it.
     */
    private DeviceItem listed(String uuid) {
        for (DeviceItem item : DeviceQuery.INSTANCE.queryPage(1, 100, null).blockingFirst().content.getDevices()) {
            if (uuid.equals(item.uuid)) return item;
        }
        return null;
    }

    /**
     * The rename screen gets the device id and its current name as extras; setup() takes it
     * through create, start and resume.
     */
    private Activity openRename(long deviceId, String name) {
        Intent intent = new Intent(app, ChangeDeviceNameActivity.class)
                .putExtra("ext_device_id", deviceId)
                .putExtra("ext_device_name", name);
        return Robolectric.buildActivity(ChangeDeviceNameActivity.class, intent).setup().get();
    }

    @Test
    public void renameSticks() throws Exception {
        long id = account.bind("uuid-rename", "camera");
        Activity screen = openRename(id, "uuid-rename");

        ((EditText) screen.findViewById(R.id.change_nick_name_edit_text)).setText("  Garden  ");
        // Tapping toolbar_select sends the new name.
        screen.findViewById(R.id.toolbar_select).performClick();
        // The screen finishes only after the rename has gone through, so the checks below have to
        // wait for that.
        await(screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The name was typed as "  Garden  ", and both the result and the server hold "Garden", so
        // these checks also pin down the trimming.
        assertEquals("Garden", shadowOf(screen).getResultIntent().getStringExtra("ext_device_name"));
        assertEquals("Garden", listed("uuid-rename").name);
    }

    @Test
    public void renameOfAnotherAccountsDeviceIsRefused() throws Exception {
        // The device is bound to a second account that is registered on the same server, while the
        // signed-in account tries to rename it.
        long theirs = StandInAccount.register(server, "other@b.example", "secret2").bind("uuid-theirs", "camera");
        Activity screen = openRename(theirs, "uuid-theirs");

        ((EditText) screen.findViewById(R.id.change_nick_name_edit_text)).setText("Mine now");
        screen.findViewById(R.id.toolbar_select).performClick();
        // A refused rename shows a toast instead of finishing, so the test waits for the toast.
        await(() -> ShadowToast.getLatestToast() != null);

        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.device_name_changed_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenTimeZoneSticks() throws Exception {
        long id = account.bind("uuid-zone", "camera");
        // Only deviceID is set on the settings info handed to the screen.
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.deviceID = id;
        Intent intent = new Intent(app, TimeZoneActivity.class).putExtra("settings_ext_device_info", info);
        Activity screen = Robolectric.buildActivity(TimeZoneActivity.class, intent).setup().get();
        RecyclerView zones = screen.findViewById(R.id.recycleview);
        // The zone list fills in after the screen opens, so the test waits for rows before looking
        // at them.
        await(() -> zones.getAdapter().getItemCount() > 0);
        // The list is laid out by hand at 480 by 2000 so that row holders exist:
        // findViewHolderForAdapterPosition finds only rows that have been laid out.
        zones.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        zones.layout(0, 0, 480, 2000);

        // Position 4 is the row that the last assertion expects to be stored as Asia/Shanghai.
        RecyclerView.ViewHolder shanghai = zones.findViewHolderForAdapterPosition(4);
        assertEquals(View.GONE, shanghai.itemView.findViewById(R.id.choseiv).getVisibility());
        shanghai.itemView.performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        // The list is laid out again after the tap so that the holder at position 4 shows its new
        // state.
        zones.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        zones.layout(0, 0, 480, 2000);

        assertEquals(View.VISIBLE, zones.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.choseiv).getVisibility());
        assertEquals("Asia/Shanghai", listed("uuid-zone").timezone);
    }
}
