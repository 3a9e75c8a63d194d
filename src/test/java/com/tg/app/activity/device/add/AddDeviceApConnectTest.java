package com.tg.app.activity.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.brirolin.module.core.wifi.scan.AccessPointScanImpl;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.tg.login.LoginTestBase;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.device.DeviceApHttp;
import stubs.device.StandInDevice;

/**
 * Hotspot adding, last steps: on the camera's hotspot the connecting screen sends the home Wi-Fi
 * to the camera, polls the match endpoint and opens the naming screen once the camera is bound.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceApConnectTest extends LoginTestBase {

    @Test
    public void connectingScreenSendsTheWifiAndOpensNaming() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        WifiScanHolder.setInstance(new AccessPointScanImpl()); // as the app's start does

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("AICAM_A1B2C3D4E5F6");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007f; // the camera, 127.0.0.1
        shadowOf(wifi).setDhcpInfo(dhcp);
        ScanResult cameraAp = new ScanResult();
        cameraAp.SSID = "AICAM_A1B2C3D4E5F6";
        cameraAp.capabilities = "[ESS]";
        shadowOf(wifi).setScanResults(Collections.singletonList(cameraAp));

        StandInDevice camera = new StandInDevice("P2P-000004-ABCDE", "A1B2C3D4E5F6", "12345", false, System.currentTimeMillis());
        camera.serverUrl = server.url();
        try (DeviceApHttp hotspot = DeviceApHttp.start(camera, "127.0.0.1", 20202)) {
            Intent open = new Intent(app, ApConnectActivity.class)
                    .putExtra("ApSetWifiActivity_uuid", "AICAM_A1B2C3D4E5F6")
                    .putExtra("ApSetWifiActivity_wifi", "HomeNet")
                    .putExtra("ApSetWifiActivity_pwd", "home-pass");
            ApConnectActivity screen = Robolectric.buildActivity(ApConnectActivity.class, open).setup().get();

            Intent naming = null;
            for (int i = 0; i < 200 && naming == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(20);
                naming = shadowOf(screen).getNextStartedActivity();
            }
            assertEquals("HomeNet", camera.joinedSsid);
            assertNotNull(naming);
            assertEquals(ApSetNameActivity.class.getName(), naming.getComponent().getClassName());
        }
    }
}
