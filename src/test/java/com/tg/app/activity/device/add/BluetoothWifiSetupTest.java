/*
 * Sets up a Bluetooth radio holding a single camera, grants the Bluetooth and location
 * permissions, fills in the Wi-Fi scan results, then walks the select, Wi-Fi and matching screens
 * by building each from the Intent the one before it started. The camera object records the Wi-Fi
 * settings it receives over BLE, and the test checks them against what was typed and against the
 * logged-in user. A second test opens the Wi-Fi screen on its own to check that pressing back
 * brings up a dialog instead of closing the screen.
 */
package com.tg.app.activity.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.module.core.wifi.scan.AccessPointScanImpl;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.inuker.bluetooth.library.search.SearchResult;
import com.tg.app.R;
import com.tg.login.LoginTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import stubs.ble.BleRadio;
import stubs.ble.StandInBleCamera;

/**
 * Adding a lock bell over Bluetooth: the select screen finds the camera on the radio and, being
 * the only one, opens the Wi-Fi screen for it; the Wi-Fi picked there goes to the camera through
 * the app's BLE code, and the matching screen waits for the same bind token until the camera has
 * reported it, then opens the naming screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothWifiSetupTest extends LoginTestBase {

    @Test
    public void cameraFoundOverBluetoothGetsTheWifi() throws Exception {
        // The radio is static and outlives a test, so it is cleared before adding; the select
        // screen only opens the Wi-Fi screen by itself when it finds exactly one camera.
        BleRadio.reset();
        // The camera gets the test server's URL so that, once it has the Wi-Fi, it can report the
        // bind token there.
        StandInBleCamera camera = new StandInBleCamera("CAM0123", "AA:BB:CC:00:01:23", server.url());
        BleRadio.add(camera);
        signUp("ble@b.example", "secret1");
        logIn("ble@b.example", "secret1");
        // Stores the server's user id under pre_user_id; the camera must receive this same id
        // (checked below).
        PreferenceUtils.putInt(app, "pre_user_id", HttpConfigurations.getInstance().getUserId());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        WifiScanHolder.setInstance(new AccessPointScanImpl());
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // 2412 MHz is channel 1 of the 2.4 GHz band; the rest of the fields make up a WPA2 network
        // named HomeNet.
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        home.BSSID = "00:11:22:33:44:55";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        home.frequency = 2412;
        shadowOf(wifi).setScanResults(Collections.singletonList(home));

        Activity select = Robolectric.buildActivity(SelectBluetoothDeviceActivity.class).setup().get();
        // Six seconds of main-looper time let the radio search finish and open the Wi-Fi screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, ((ListView) select.findViewById(R.id.device_add_ap_camera_list)).getAdapter().getCount());
        assertFalse("turn-on button shown with Bluetooth on", select.findViewById(R.id.hear_tips_button).isShown());
        Intent setWifi = shadowOf(select).getNextStartedActivity();
        assertEquals(BluetoothDeviceSetWifiActivity.class.getName(), setWifi.getComponent().getClassName());
        // The Wi-Fi screen is told which camera to write to by its address, carried as a
        // SearchResult.
        assertEquals("AA:BB:CC:00:01:23", setWifi.<SearchResult>getParcelableExtra("device_bluetooth").getAddress());

        Activity wifiScreen = Robolectric.buildActivity(BluetoothDeviceSetWifiActivity.class, setWifi).setup().get();
        ((EditText) wifiScreen.findViewById(R.id.device_ap_add_set_wifi_name)).setText("HomeNet");
        ((EditText) wifiScreen.findViewById(R.id.device_ap_add_set_wifi_password)).setText("pass1234");
        wifiScreen.findViewById(R.id.btn_before_add_next).performClick();
        // One second of looper time lets the BLE write reach the camera before its received
        // settings are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        StandInBleCamera.WifiConfig got = camera.received();
        assertEquals("HomeNet", got.ssid);
        assertEquals("pass1234", got.password);
        assertEquals(HttpConfigurations.getInstance().getUserId(), got.userId);
        Intent matching = shadowOf(wifiScreen).getNextStartedActivity();
        assertEquals(ApConnectActivityEx.class.getName(), matching.getComponent().getClassName());
        // The matching screen must wait for the same token the camera got, or the server's report
        // will not match.
        assertEquals(got.bindToken, matching.getStringExtra("bind_token"));

        // the matching screen polls with that token until the camera, now online, has reported it
        Robolectric.buildActivity(ApConnectActivityEx.class, matching).setup();
        // Up to 100 rounds of 500 ms of looper time (50 s in all) plus 50 ms of real time each;
        // the check is made on the app, since the matching screen's controller is not kept.
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        Intent naming = shadowOf(app).getNextStartedActivity();
        assertEquals(ApSetNameActivity.class.getName(), naming.getComponent().getClassName());
        // The camera's name, CAM0123, is the uuid the naming screen receives.
        assertEquals("CAM0123", naming.getStringExtra("device_uuid"));
    }

    /**
     * Needs no login or radio: the Wi-Fi screen is built straight from an Intent holding just the
     * device_bluetooth extra.
     */
    @Test
    public void backAsksBeforeLeavingTheWifiScreen() {
        Intent intent = new Intent(app, BluetoothDeviceSetWifiActivity.class)
                .putExtra("device_bluetooth", new SearchResult("AICAM_000123", "AA:BB:CC:00:01:23", 0, new byte[0]));
        Activity wifiScreen = Robolectric.buildActivity(BluetoothDeviceSetWifiActivity.class, intent).setup().get();
        wifiScreen.onBackPressed();
        // Back must not finish the screen; it shows a dialog instead.
        assertFalse(wifiScreen.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
