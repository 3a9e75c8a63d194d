/*
 * Tests that drive the hub's "more" page, the IP, Wi-Fi and picture pages through their views and
 * then poll the rule's device until its settings show the change. Each test first sets that
 * device's settings, builds an activity from the hub's intent, moves between pages with
 * SettingsDeviceRule.tap, and waits with SettingsDeviceRule.await. The Wi-Fi tests also advance
 * the main looper by hand so that the app's delayed reconnects run and its result toast appears.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.app.R;
import com.tg.data.bean.DeviceSettingsInfo;
import com.zaldefen.view.SettingItemTextView;
import com.zaldefen.view.IPEditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Network and power: from the hub's "more" page, the IP page shows the device's address (1122)
 * and sets a fixed one (1120), the camera is switched off (1044), the Wi-Fi page lists the
 * networks the device sees (832), moves it to another (32774) and confirms the network it
 * joined (836); the picture page's "shown data" page reads and switches the frame around people
 * (842, 840) and its watermark row turns the camera's text item on (886, 884).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets a fresh rule and
     * device state. Tests change rule.device.settings before building any screen.
     */
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule();

    /** The network service row opens the IP page once the hub has read the camera's address. */
    private static NetworkSettingsActivity openIpPage(MoreSettingsActivity more) throws Exception {
        // The lambda can only capture effectively final locals, so this one-element array carries
        // the started intent out of the polling lambda.
        Intent[] opened = new Intent[1];
        // The click is retried inside the wait. Until the hub has read the address, the next
        // started intent is missing or lacks the "ip_network_config" extra. Each pass takes the
        // next started intent from Robolectric's queue, so an earlier intent is not picked up
        // again.
        SettingsDeviceRule.await("IP not read", () -> {
            more.findViewById(R.id.rl_settings_network_service).performClick();
            opened[0] = shadowOf(more).getNextStartedActivity();
            return opened[0] != null && opened[0].getParcelableExtra("ip_network_config") != null;
        });
        // The page is built from the very intent that carried the config, so it opens with the
        // address the hub read.
        NetworkSettingsActivity ip = Robolectric.buildActivity(NetworkSettingsActivity.class, opened[0]).setup().get();
        return ip;
    }

    @Test
    public void setsFixedIpAndWifi() throws Exception {
        // Both tests that open the IP page put "ipconfig" in this feature entry first. The
        // Wi-Fi-only test does not.
        rule.device.settings.features.put("ExtInstructions", "ai-switch,ipconfig");
        // The device starts on "home", so the later wait for "home-5g" can only pass after a real
        // change.
        rule.device.joinedSsid = "home";
        MoreSettingsActivity more = Robolectric.buildActivity(MoreSettingsActivity.class,
                SettingsDeviceRule.fromHub(R.id.btn_more_settings)).setup().get();
        NetworkSettingsActivity ip = openIpPage(more);
        IPEditText address = ip.findViewById(R.id.settings_ip);
        assertEquals("192.168.1.20", address.getIpText());
        TextView save = ip.findViewById(R.id.text_toolbar_right2);
        assertFalse(save.isShown()); // no save button until a setting changes
        // Picking manual config counts as a change, and that is what makes the save button appear.
        ip.findViewById(R.id.tv_manu_config).performClick();
        assertTrue(save.isShown());
        assertEquals("Save", save.getText().toString());
        address.setIpText("192.168.1.50");
        ip.findViewById(R.id.text_toolbar_right2).performClick();
        // Saving a manual address leaves dhcp at 0. The test of the automatic choice expects 1
        // instead.
        SettingsDeviceRule.await("IP not set", () -> "192.168.1.50".equals(rule.device.settings.ipConfig[0]));
        assertEquals(0, rule.device.settings.dhcp);

        // The switch sits inside the close row, so the lookup goes through that row to reach it.
        more.findViewById(R.id.rl_settings_deivce_close).findViewById(R.id.sw_settings_content).performClick();
        SettingsDeviceRule.await("camera not switched off", () -> rule.device.settings.open == 0);

        ChangeDeviceWifiActivity wifi = SettingsDeviceRule.tap(more, R.id.rl_settings_change_device_wifi, ChangeDeviceWifiActivity.class);
        ListView networks = wifi.findViewById(R.id.search_connect_list);
        // Retry and the searching tip must both be hidden once the two scanned networks are
        // listed.
        SettingsDeviceRule.await("networks not listed", () -> networks.getAdapter().getCount() == 2);
        assertFalse("retry shown with the networks listed", wifi.findViewById(R.id.btn_change_camera_wifi_search_retry).isShown());
        assertFalse("searching shown with the networks listed", wifi.findViewById(R.id.setting_change_device_wifi_tips_text_view).isShown());
        // Position 1 is the second listed network. The wait below expects it to be "home-5g".
        wifi.onConnectClick(1);
        ((EditText) wifi.findViewById(R.id.edt_search_connect_wifi_password)).setText("secret5g");
        wifi.findViewById(R.id.btn_search_connect_send_wifi_info).performClick();
        SettingsDeviceRule.await("Wi-Fi not changed", () -> "home-5g".equals(rule.device.joinedSsid));
        // the app reconnects (after 7, 5 and 20 s, then every 10 s) and asks for the network (836)
        ShadowToast.reset();
        // 32 s covers the first three reconnect delays (7 + 5 + 20). After that, each 1 s step
        // inside the wait runs the 10 s retries until a toast shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        SettingsDeviceRule.await("Wi-Fi change not confirmed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ShadowToast.getLatestToast() != null;
        });
        // The toast uses its own layout, so its text is read from the xlui_toast_text view inside
        // it.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.module.appcommon.R.id.xlui_toast_text);
        assertEquals(wifi.getString(R.string.setting_success), toast.getText().toString());
    }

    /** A password too long for the camera's 64-byte field is not sent: the camera stays on its network. */
    @Test
    public void keepsTheCameraOnItsWifiWhenThePasswordIsTooLong() throws Exception {
        rule.device.joinedSsid = "home";
        MoreSettingsActivity more = Robolectric.buildActivity(MoreSettingsActivity.class,
                SettingsDeviceRule.fromHub(R.id.btn_more_settings)).setup().get();
        ChangeDeviceWifiActivity wifi = SettingsDeviceRule.tap(more, R.id.rl_settings_change_device_wifi, ChangeDeviceWifiActivity.class);
        ListView networks = wifi.findViewById(R.id.search_connect_list);
        SettingsDeviceRule.await("networks not listed", () -> networks.getAdapter().getCount() == 2);
        wifi.onConnectClick(1);
        ((EditText) wifi.findViewById(R.id.edt_search_connect_wifi_password)).setText("secret5g".repeat(9));
        // The reset comes before the click, so only a toast from this attempt can end the wait
        // below.
        ShadowToast.reset();
        wifi.findViewById(R.id.btn_search_connect_send_wifi_info).performClick();
        // the app reconnects and asks for the network (836), as after a change
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        SettingsDeviceRule.await("Wi-Fi change not answered", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ShadowToast.getLatestToast() != null;
        });
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.module.appcommon.R.id.xlui_toast_text);
        assertEquals(wifi.getString(R.string.change_wifi_failed), toast.getText().toString());
        // The failure toast alone is not enough: the device must also still be on "home".
        assertEquals("home", rule.device.joinedSsid);
    }

    @Test
    public void savesAutomaticAddressWithoutSecondDns() throws Exception {
        rule.device.settings.features.put("ExtInstructions", "ai-switch,ipconfig");
        rule.device.settings.ipConfig[4] = ""; // DHCP handed out one DNS server only
        MoreSettingsActivity more = Robolectric.buildActivity(MoreSettingsActivity.class,
                SettingsDeviceRule.fromHub(R.id.btn_more_settings)).setup().get();
        NetworkSettingsActivity ip = openIpPage(more);
        // Switching to manual and then back to automatic marks the page as changed, so save shows
        // while automatic stays chosen.
        ip.findViewById(R.id.tv_manu_config).performClick();
        ip.findViewById(R.id.tv_auto_config).performClick();
        ShadowToast.reset();
        ip.findViewById(R.id.text_toolbar_right2).performClick();
        String saved = ip.getString(R.string.alert_sound_custom_save_completed);
        // Saving is confirmed by the save-completed toast rather than by the device state, which
        // is checked next as dhcp 1.
        SettingsDeviceRule.await("automatic address not saved", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rule.device.settings.dhcp);
    }

    @Test
    public void closedScreenLetsTheCameraDisconnect() throws Exception {
        // The IP page is opened directly with only a uuid in the settings info, without the hub.
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.uuid = SettingsDeviceRule.UUID;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetworkSettingsActivity.class)
                .putExtra("settings_ext_device_info", info);
        // The screen is taken through its whole lifecycle to destroy before the camera is
        // disconnected.
        Robolectric.buildActivity(NetworkSettingsActivity.class, intent).setup().pause().stop().destroy();

        rule.camera.disconnect(); // as the live view does when it is left
        // If the destroyed screen kept its hold on the camera, isConnected would stay true and
        // this wait would fail.
        SettingsDeviceRule.await("closed screen still holds the camera", () -> !rule.camera.isConnected());
    }

    @Test
    public void showsPeopleFrame() throws Exception {
        rule.device.settings.features.put("Cap-AI", "body,bodyframe");
        // The frame starts on, so the switch must read checked before the click turns it off
        // (bodyFrame 0).
        rule.device.settings.bodyFrame = 1;
        PictureSettingsActivity picture = Robolectric.buildActivity(PictureSettingsActivity.class,
                SettingsDeviceRule.fromHub(R.id.rl_settings_picture)).setup().get();
        NetworkDataShowSwitchActivity shown = SettingsDeviceRule.tap(picture, R.id.rl_settings_change_data_entry, NetworkDataShowSwitchActivity.class);
        CompoundButton frame = shown.findViewById(R.id.rl_settings_body_detection_frame).findViewById(R.id.sw_settings_content);
        // isChecked is used as the wait condition, which holds the test until the page has read
        // the frame state from the device.
        SettingsDeviceRule.await("frame state not read", frame::isChecked);
        frame.performClick();
        SettingsDeviceRule.await("frame not switched off", () -> rule.device.settings.bodyFrame == 0);
    }

    @Test
    public void turnsWatermarkOn() throws Exception {
        PictureSettingsActivity picture = Robolectric.buildActivity(PictureSettingsActivity.class,
                SettingsDeviceRule.fromHub(R.id.rl_settings_picture)).setup().get();
        // On the picture page, the watermark row has the id rl_settings_network_service.
        SettingItemTextView row = picture.findViewById(R.id.rl_settings_network_service);
        SettingsDeviceRule.await("watermark row not shown", row::isShown);
        assertEquals("Off", row.getContent().getText().toString());
        WaterMarkActivity mark = SettingsDeviceRule.tap(picture, R.id.rl_settings_network_service, WaterMarkActivity.class);
        mark.findViewById(R.id.rl_settings_water_mark).findViewById(R.id.sw_settings_content).performClick();
        // The test treats element 2 of the first OSD item becoming 0 as the watermark being on.
        SettingsDeviceRule.await("watermark not on in the camera", () -> rule.device.settings.osdItems.get(0)[2] == 0);

        // A fresh picture page is built so the "On" value must come from reading the device again,
        // not from the old screen.
        PictureSettingsActivity again = Robolectric.buildActivity(PictureSettingsActivity.class,
                SettingsDeviceRule.fromHub(R.id.rl_settings_picture)).setup().get();
        SettingItemTextView shown = again.findViewById(R.id.rl_settings_network_service);
        SettingsDeviceRule.await("watermark not on after reopening", () -> "On".equals(shown.getContent().getText().toString()));
    }
}
