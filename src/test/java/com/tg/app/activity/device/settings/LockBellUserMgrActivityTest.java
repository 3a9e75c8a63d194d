/*
 * Seeds two lock users on the server, opens the user management screen from the hub's user row and
 * reads its rows as the visible, non-empty texts of each laid-out row, depth first. Tapping the
 * second user opens a rename dialog, a fragment tagged LockBellViewActivity; the test types a
 * name, confirms and waits until the list shows it. A fresh screen built from the hub again must
 * list the new name, so the rename is kept on the server, not only in the adapter.
 */
package com.tg.app.activity.device.settings;

import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInAccount;

import static org.junit.Assert.assertEquals;

/**
 * The lock's users (reported by the lock to the server), listed from the hub's user row; a user
 * renamed there keeps the name when the screen is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class LockBellUserMgrActivityTest {
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule("lockbell");

    @Test
    public void listsTheLocksUsersAndKeepsARename() throws Exception {
        // Each entry is id, type and name, split on commas into the JSON body, so no field may
        // hold a comma.
        for (String user : new String[]{"1,fingerprint,Ann", "2,card,Bob"}) {
            String[] f = user.split(",");
            StandInAccount.call(rule.server, "/stand-in/lockbell/user", "{\"uuid\":\"" + SettingsDeviceRule.UUID + "\",\"user_id\":" + f[0]
                    + ",\"user_type\":\"" + f[1] + "\",\"username\":\"" + f[2] + "\"}");
        }
        LockBellUserMgrActivity screen = open();
        // Each row yields its user's name before its type.
        assertEquals(List.of("Ann", "fingerprint", "Bob", "card"), rows(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.no_user_linearlayout).getVisibility());

        ListView list = screen.findViewById(R.id.user_list);
        // Position 1 is Bob's row, the one renamed.
        list.performItemClick(list.getChildAt(1), 1, 1);
        SettingsDeviceRule.await("no rename dialog", () -> screen.getFragmentManager().findFragmentByTag("LockBellViewActivity") != null);
        View dialog = ((DialogFragment) screen.getFragmentManager().findFragmentByTag("LockBellViewActivity")).getView();
        ((EditText) dialog.findViewById(R.id.edt_scan_qrcode_uuid)).setText("Front door");
        dialog.findViewById(R.id.btn_pos).performClick();
        SettingsDeviceRule.await("not renamed", () -> rows(screen).contains("Front door"));

        assertEquals(List.of("Ann", "fingerprint", "Front door", "card"), rows(open()));
    }

    private static LockBellUserMgrActivity open() throws Exception {
        LockBellUserMgrActivity screen = Robolectric.buildActivity(LockBellUserMgrActivity.class,
                SettingsDeviceRule.fromHub(R.id.rl_settings_user_management)).setup().get();
        ListView list = screen.findViewById(R.id.user_list);
        // Users load after setup, so the screen is returned only once the adapter holds some.
        SettingsDeviceRule.await("no users listed", () -> list.getAdapter().getCount() > 0);
        return screen;
    }

    /** The list's rows as shown: each user's name and type. */
    private static List<String> rows(LockBellUserMgrActivity screen) {
        ListView list = screen.findViewById(R.id.user_list);
        // A ListView adds child views only in layout, so without this the loop below would see
        // none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts(list.getChildAt(i), out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        // Hidden or empty labels are left out, so the lists compare only what a user would see.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
