/*
 * Registers an owner and a friend account, binds a camera to the owner and shares it with the
 * friend on the server, then opens the share list for that device as the owner. It waits for the
 * single share to load, lays the list out to reach its first row and checks the friend's address
 * there. Deleting that row and confirming the dialog must empty the list, show the no-data view
 * and leave the server's share list for the device empty.
 */
package com.tg.app.activity.device.settings;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.app.R;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.login.LoginTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.server.StandInAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Device and sharing: the share list shows the accounts the device is shared with, and revoking
 * one (delete, then confirm) takes the share away on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceShareListActivityTest extends LoginTestBase {

    @Test
    public void listsAndRevokesShares() throws Exception {
        StandInAccount owner = StandInAccount.register(server, "owner@s.example", "secret1");
        StandInAccount.register(server, "friend@s.example", "secret2");
        long deviceId = owner.bind("uuid-share-1", "camera");
        // The share is made on the server directly, before the screen opens, so the list has one
        // entry to load.
        StandInAccount.call(server, "/device/share", "{\"token\":\"" + owner.token + "\",\"device_id\":\"" + deviceId
                + "\",\"account\":\"friend@s.example\"}");
        // The activity's requests then carry the owner's token, so it lists the owner's shares.
        HttpConfigurations.getInstance().setUserToken(owner.token);

        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.deviceID = deviceId;
        Intent intent = new Intent(app, DeviceShareListActivity.class).putExtra("settings_ext_device_info", info);
        DeviceShareListActivity screen = Robolectric.buildActivity(DeviceShareListActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_device_share_list);
        // The adapter is set and filled after setup returns, so the test polls until it holds the
        // one share.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        // A RecyclerView creates view holders only in layout; without this measure and layout, row
        // 0 would have no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("friend@s.example", ((android.widget.TextView) row.findViewById(R.id.rv_device_share_list_item_title)).getText().toString());

        row.findViewById(R.id.btn_device_share_item_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_pos).performClick();
        await(() -> list.getAdapter().getItemCount() == 0);

        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_device_share_no_data).getVisibility());
        List<?> left = (List<?>) StandInAccount.call(server, "/device/share_list", "{\"token\":\"" + owner.token
                + "\",\"device_id\":\"" + deviceId + "\"}");
        assertTrue(left.isEmpty());
    }
}
