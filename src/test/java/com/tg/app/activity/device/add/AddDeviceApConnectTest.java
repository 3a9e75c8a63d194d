/*
 * Walks the last steps of adding a camera through its hotspot, under Robolectric with a shadowed
 * WifiManager. The first test replays each started intent into the next screen, from
 * AddWifiDeviceActivity through ApGuideActivity, the hotspot list, ApSetWifiActivity and
 * WiFiAccessGuideActivity. It then checks that ApConnectActivity receives the hotspot name, home
 * SSID and password as extras. onCameraHotspot shapes the Wi-Fi state as the phone on the camera's
 * hotspot, so the two ApConnectActivity tests reach a DeviceApHttp server bound to the loopback
 * address. Those tests pump the looper in 500 ms steps until the screen starts ApSetNameActivity
 * or GlobalAddFailedActivity.
 */
package com.tg.app.activity.device.add;

import static com.brirolin.feature.binding.DeviceBindingApTest.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.module.core.wifi.scan.AccessPointScanImpl;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.tg.app.R;
import com.tg.login.LoginTestBase;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.device.DeviceApHttp;
import stubs.device.StandInDevice;
import stubs.server.StandInAccount;

/**
 * Hotspot adding, last steps: on the camera's hotspot the connecting screen sends the home Wi-Fi
 * to the camera, polls the match endpoint and opens the naming screen once the camera is bound.
 * The steps before: the reset guide, the camera's hotspot picked from the scan, the home Wi-Fi
 * typed, and the phone joined to the hotspot on the access guide.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceApConnectTest extends LoginTestBase {

    @Test
    public void hotspotIsPickedAndJoinedBeforeConnecting() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        // Installed before any screen opens, since the screens read scans through WifiScanHolder.
        WifiScanHolder.setInstance(new AccessPointScanImpl());
        // Location permission is granted up front; Android requires it for reading Wi-Fi scan
        // results.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Two networks are offered, and only the one named like a camera hotspot is expected in
        // the list, hence the count of 1 below.
        shadowOf(wifi).setScanResults(Arrays.asList(network("HomeNet", "[WPA2-PSK-CCMP][ESS]"), network("AICAM_A1B2C3D4E5F6", "[WPA2-PSK-CCMP][ESS]")));

        AddWifiDeviceActivity way = Robolectric.buildActivity(AddWifiDeviceActivity.class).setup().get();
        way.findViewById(R.id.ap_add_rel).performClick();
        ApGuideActivity guide = Robolectric.buildActivity(ApGuideActivity.class, shadowOf(way).getNextStartedActivity()).setup().get();
        ((CheckBox) guide.findViewById(R.id.cb_listener)).setChecked(true);
        guide.findViewById(R.id.btn_before_add_next).performClick();

        ActivityController<ApDeviceListActivity> scan = Robolectric.buildActivity(ApDeviceListActivity.class, shadowOf(guide).getNextStartedActivity()).setup();
        ApDeviceListActivity hotspots = scan.get();
        RecyclerView list = hotspots.findViewById(R.id.device_add_ap_camera_list);
        await(() -> list.getAdapter().getItemCount() > 0);
        // Under Robolectric the RecyclerView has no size until measured and laid out, and
        // findViewHolderForAdapterPosition returns null for rows that were never laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The hotspot list starts the next screen for a result, so the intent is taken from the
        // for-result queue.
        Intent next = shadowOf(hotspots).getNextStartedActivityForResult().intent;
        ApSetWifiActivity home = Robolectric.buildActivity(ApSetWifiActivity.class, next).setup().get();
        ((EditText) home.findViewById(R.id.device_ap_add_set_wifi_name)).setText("HomeNet");
        ((EditText) home.findViewById(R.id.device_ap_add_set_wifi_password)).setText("home-pass");
        home.findViewById(R.id.btn_before_add_next).performClick();

        // the phone joins the camera's hotspot with the password typed
        Intent join = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<WiFiAccessGuideActivity> joining = Robolectric.buildActivity(WiFiAccessGuideActivity.class, join).setup();
        WiFiAccessGuideActivity access = joining.get();
        // Two seconds of looper time let the access guide run its own scan before the password
        // field is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("password form hidden with the hotspot found", access.findViewById(R.id.edt_password).isShown());
        ((EditText) access.findViewById(R.id.edt_password)).setText("12345678");
        access.findViewById(R.id.join).performClick();
        // The connection switches to the hotspot, with COMPLETED supplicant state, only after join
        // is clicked, which is the change the screen waits for.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("AICAM_A1B2C3D4E5F6");
        shadowOf(joined).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(joined);
        // Five seconds of looper time let the screen notice the new connection and finish with
        // RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Activity.RESULT_OK, shadowOf(access).getResultCode());

        // The access guide's result is delivered back to ApSetWifiActivity by hand, and that is
        // what makes it start ApConnectActivity.
        shadowOf(home).receiveResult(join, Activity.RESULT_OK, null);
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(ApConnectActivity.class.getName(), next.getComponent().getClassName());
        // EXTRA_UUID carries the hotspot's SSID.
        assertEquals("AICAM_A1B2C3D4E5F6", next.getStringExtra(ApSetWifiActivity.EXTRA_UUID));
        assertEquals("HomeNet", next.getStringExtra(ApSetWifiActivity.EXTRA_WIFI));
        assertEquals("home-pass", next.getStringExtra(ApSetWifiActivity.EXTRA_PWD));
        joining.pause().stop().destroy(); // their scans and Wi-Fi listeners end with them
        scan.pause().stop().destroy();
    }

    /** The phone has joined the camera's hotspot, whose gateway is the camera (127.0.0.1). */
    private void onCameraHotspot() {
        WifiScanHolder.setInstance(new AccessPointScanImpl()); // as the app's start does
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("AICAM_A1B2C3D4E5F6");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds IPv4 addresses as little-endian ints, so the low byte 0x7f comes first
        // and the gateway reads 127.0.0.1.
        dhcp.serverAddress = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // The scan holds only the hotspot, as an open network with "[ESS]" alone, matching the
        // connection info set above.
        shadowOf(wifi).setScanResults(Collections.singletonList(network("AICAM_A1B2C3D4E5F6", "[ESS]")));
    }

    @Test
    public void connectingScreenSendsTheWifiAndOpensNaming() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        onCameraHotspot();

        // The uuid equals the hotspot SSID without its "AICAM_" prefix.
        StandInDevice camera = new StandInDevice("P2P-000004-ABCDE", "A1B2C3D4E5F6", "12345", false, System.currentTimeMillis());
        // Unlike the session test, this camera is given the server's URL, which is what lets it
        // come online so the match poll succeeds.
        camera.serverUrl = server.url();
        try (DeviceApHttp hotspot = DeviceApHttp.start(camera, "127.0.0.1", 20202)) {
            Intent open = new Intent(app, ApConnectActivity.class)
                    .putExtra("ApSetWifiActivity_uuid", "AICAM_A1B2C3D4E5F6")
                    .putExtra("ApSetWifiActivity_wifi", "HomeNet")
                    .putExtra("ApSetWifiActivity_pwd", "home-pass");
            ApConnectActivity screen = Robolectric.buildActivity(ApConnectActivity.class, open).setup().get();

            Intent naming = null;
            // Up to 200 rounds of 500 ms looper time, 100 s of looper time in all, each round
            // taking the first activity the screen started.
            for (int i = 0; i < 200 && naming == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(20);
                naming = shadowOf(screen).getNextStartedActivity();
            }
            // joinedSsid records the home network the camera received over the hotspot.
            assertEquals("HomeNet", camera.joinedSsid);
            assertNotNull(naming);
            assertEquals(ApSetNameActivity.class.getName(), naming.getComponent().getClassName());
        }
    }

    @Test
    public void sessionEndedWhileConnectingOpensTheFailedPage() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        onCameraHotspot();

        // the camera takes the home Wi-Fi but never comes online, so the screen keeps polling
        StandInDevice camera = new StandInDevice("P2P-000004-ABCDE", "A1B2C3D4E5F6", "12345", false, System.currentTimeMillis());
        try (DeviceApHttp hotspot = DeviceApHttp.start(camera, "127.0.0.1", 20202)) {
            Intent open = new Intent(app, ApConnectActivity.class)
                    .putExtra("ApSetWifiActivity_uuid", "AICAM_A1B2C3D4E5F6")
                    .putExtra("ApSetWifiActivity_wifi", "HomeNet")
                    .putExtra("ApSetWifiActivity_pwd", "home-pass");
            ApConnectActivity screen = Robolectric.buildActivity(ApConnectActivity.class, open).setup().get();
            // Waits until the camera has taken the home Wi-Fi, so the logout lands while the
            // screen is polling.
            await(() -> camera.joinedSsid != null);
            // the account logs out on another phone, which ends all its sessions
            Object other = StandInAccount.call(server, "/app/user/login", "{\"username\":\"a@b.example\",\"pwd\":\"secret123\"}");
            StandInAccount.call(server, "/app/user/logout", "{\"token\":\"" + ((Map<?, ?>) other).get("token") + "\"}");

            Intent failed = null;
            for (int i = 0; i < 60 && failed == null; i++) { // 30 s, well before the 200 s timeout
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(20);
                failed = shadowOf(screen).getNextStartedActivity();
            }
            assertNotNull("the screen stays on its frozen countdown", failed);
            assertEquals(GlobalAddFailedActivity.class.getName(), failed.getComponent().getClassName());
            // The screen finishes itself when it opens the failed page.
            assertTrue(screen.isFinishing());
        }
    }
}
