/*
 * Drives the account tab of the home screen that openHome opens and follows the screens it leads
 * to. The open helper taps a view, checks which activity was started and builds that activity, so
 * chains of screens can be walked one tap at a time. Beyond navigation, the tests check the
 * newer-version tip in About, that logout ends the session both in the app and on the server, and
 * that the toolbox lists the cameras stored only in the phone's local database.
 */
package com.tg.app.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.app.R;
import com.tg.app.activity.account.AboutActivity;
import com.tg.app.activity.account.AccountAndSafeActivity;
import com.tg.app.activity.account.AccountSettingsActivity;
import com.tg.app.activity.account.ReportDeviceLogsActivity;
import com.tg.app.activity.account.ToolBoxActivity;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.data.bean.DeviceItem;
import com.tg.login.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.objectbox.Box;

import java.io.IOException;

/** The account tab of the home screen and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest extends HomeTestBase {

    /** Taps a view of the screen and gives the screen it started, opened. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        // Robolectric only records the started intent. getNextStartedActivity takes it off the
        // queue, so a later call on the same screen sees the following start, and the intent is
        // then built into the real activity.
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * The logout row shows up only once the tab's views are in place, so its presence is the
     * signal that the tab has opened.
     */
    private void openAccountTab() throws Exception {
        home.findViewById(R.id.bottom_tab_mine_root).performClick();
        await(() -> home.findViewById(R.id.rl_nav_header_logout) != null);
    }

    @Test
    public void accountTabLeadsToTheAccountAndToolScreens() throws Exception {
        openHome("uuid-porch");
        openAccountTab();

        AccountSettingsActivity settings = open(home, R.id.rl_nav_header_account, AccountSettingsActivity.class);
        AccountAndSafeActivity safety = open(settings, R.id.account_user, AccountAndSafeActivity.class);
        // The account screen shows the nickname that is stored in preferences under
        // pre_user_nick_name.
        assertEquals(PreferenceUtils.getString(app, "pre_user_nick_name"), ((TextView) safety.findViewById(R.id.account_text)).getText().toString());
        ToolBoxActivity tools = open(settings, R.id.account_toolbox, ToolBoxActivity.class);
        tools.findViewById(R.id.btn_toolbox_device_logs).performClick();
        Intent logs = shadowOf(tools).getNextStartedActivity();
        assertEquals(ReportDeviceLogsActivity.class.getName(), logs.getComponent().getClassName());
        // The log screen's LAN search binds UDP 7998 until the screen ends; left open, it kept the
        // port from every later search in this JVM (DeviceBindingWiredSearchTest), so end it.
        Robolectric.buildActivity(ReportDeviceLogsActivity.class, logs).setup().destroy();
    }

    @Test
    public void aboutTellsOfANewerAppVersionOnTheServer() throws Exception {
        call("/stand-in/app-version", "{\"version_no\":999999}");
        openHome("uuid-porch");
        openAccountTab();

        AboutActivity about = open(home, R.id.rl_nav_header_about, AboutActivity.class);
        TextView tips = about.findViewById(R.id.tv_about_version_tips);
        await(() -> tips.getText().toString().equals(about.getString(R.string.newtip)));

        assertEquals(about.getString(R.string.newtip), tips.getText().toString());
    }

    @Test
    public void logoutEndsTheSessionAndOpensTheLogin() throws Exception {
        openHome("uuid-porch");
        // The token is kept from before logout so the test can try it against the server
        // afterwards.
        String token = HttpConfigurations.getInstance().getUserToken();
        openAccountTab();

        home.findViewById(R.id.rl_nav_header_logout).performClick();
        // The confirm dialog's positive button is what carries out the logout.
        ShadowDialog.getLatestDialog().findViewById(com.module.appcommon.R.id.btn_pos).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);

        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", HttpConfigurations.getInstance().getUserToken());
        // Using the old token directly against the device list must fail with a 401, which shows
        // that the server ended the session as well.
        IOException refused = assertThrows(IOException.class, () -> call("/app/device/list/detail", "{\"token\":\"" + token + "\"}"));
        assertTrue(refused.getMessage(), refused.getMessage().contains("401"));
    }

    @Test
    public void toolboxListsTheCamerasAddedOnThePhoneAlone() throws Exception {
        openHome("uuid-porch");
        DeviceItem hotspot = new DeviceItem(); // as adding over the camera's hotspot without an account stores it
        hotspot.name = "Camera1";
        hotspot.uuid = "uuid-hotspot";
        hotspot.p2p_id = "TGPP-000321-HOTS";
        hotspot.password = "12345";
        hotspot.device_type = "wifi";
        // The camera goes straight into the local ObjectBox store and is never added on the
        // server.
        Box<DeviceItem> box = ObjectBoxUtil.getDeviceItemBox();
        box.put(hotspot);
        // The finally block removes the camera again so it doesn't stay in the store for later
        // tests.
        try {
            openAccountTab();
            AccountSettingsActivity settings = open(home, R.id.rl_nav_header_account, AccountSettingsActivity.class);
            ToolBoxActivity tools = open(settings, R.id.account_toolbox, ToolBoxActivity.class);
            LocalDeviceListActivtiy local = open(tools, R.id.btn_toolbox_local, LocalDeviceListActivtiy.class);
            // Points the base class's list field at this screen's RecyclerView before shown() is
            // read.
            list = local.findViewById(R.id.recycle);

            assertTrue(shown().contains("Camera1"));
            // The device that openHome was given belongs to the account, not to the phone alone,
            // so it must not be listed here.
            assertFalse(shown().contains("uuid-porch"));
        } finally {
            box.remove(hotspot.id);
        }
    }
}
