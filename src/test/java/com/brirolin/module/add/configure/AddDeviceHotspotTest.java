package com.brirolin.module.add.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.brirolin.module.add.match.DeviceMatchQuery;
import com.brirolin.module.core.wifi.scan.AccessPointScanImpl;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.tg.data.http.entity.DeviceMatchBean;
import com.tg.login.LoginTestBase;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.device.DeviceApHttp;
import stubs.device.StandInDevice;

/**
 * Hotspot adding: with the phone on the camera's hotspot, the app sends the home Wi-Fi and a bind
 * token to the camera (HTTP :20202/setwifi); the camera joins that Wi-Fi and reports the token,
 * and the app's match query then finds the camera bound to the account.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceHotspotTest extends LoginTestBase {

    @Test
    public void cameraOnItsHotspotGetsTheHomeWifiAndIsMatched() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        WifiScanHolder.setInstance(new AccessPointScanImpl()); // as the app's start does

        joinCameraHotspot(app);

        StandInDevice camera = new StandInDevice("P2P-000001-ABCDE", "A1B2C3D4E5F6", "secret", false, System.currentTimeMillis());
        camera.serverUrl = server.url();
        try (DeviceApHttp hotspot = DeviceApHttp.start(camera, "127.0.0.1", 20202)) {
            String[] token = new String[1];
            DeviceApNetworkConfigure configure = DeviceApNetworkConfigure.create(app, 10001, "AICAM_A1B2C3D4E5F6", "",
                    "HomeNet", "home-pass", new DeviceApNetworkConfigure.ConfigureCallback() {
                        @Override public void onSuccess(String bindToken) { token[0] = bindToken; }
                        @Override public void onFailed(int errorCode) { token[0] = "failed " + errorCode; }
                    });
            configure.start();
            await(() -> token[0] != null);
            configure.stop();

            assertEquals("HomeNet", camera.joinedSsid);
            DeviceMatchBean[] matched = new DeviceMatchBean[1];
            DeviceMatchQuery.getInstance().queryDeviceMatch(token[0], new DeviceMatchQuery.MatchCallback() {
                @Override public void onSuccess(DeviceMatchBean content) { matched[0] = content; }
                @Override public void onError(int code, String error) { }
            });
            await(() -> matched[0] != null);
            assertNotNull(matched[0]);
            assertEquals("A1B2C3D4E5F6", matched[0].getUuid());
        }
    }

    /** The phone has joined the camera's hotspot, whose DHCP server is the camera. */
    static void joinCameraHotspot(android.app.Application app) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("AICAM_A1B2C3D4E5F6");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007f; // 127.0.0.1, low byte first as Android gives it
        shadowOf(wifi).setDhcpInfo(dhcp);
        ScanResult cameraAp = new ScanResult();
        cameraAp.SSID = "AICAM_A1B2C3D4E5F6";
        cameraAp.capabilities = "[ESS]";
        cameraAp.frequency = 2437;
        shadowOf(wifi).setScanResults(Collections.singletonList(cameraAp));
    }
}
