package com.brirolin.module.add.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirolin.module.core.wifi.scan.AccessPointScanImpl;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.tg.login.LoginTestBase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.device.DeviceHost;
import stubs.device.StandInDevice;

/**
 * Hotspot adding over P2P: when the camera's web service does not answer, the app's P2P session
 * to the camera carries the home Wi-Fi (command 32774, answered by 32775). Runs in a sandbox of
 * its own: the app's P2P helper is one per process and must start fresh, as in a new app process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.brirolin.module.add.configure")
public class AddDeviceHotspotP2pTest extends LoginTestBase {

    @Test
    public void cameraGetsTheHomeWifiOverP2pWhenItsWebServiceIsDown() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        WifiScanHolder.setInstance(new AccessPointScanImpl());
        AddDeviceHotspotTest.joinCameraHotspot(app);

        // no web service on the hotspot: the P2P session (command 32774) carries the Wi-Fi
        StandInDevice camera = new StandInDevice("P2P-000002-ABCDE", "A1B2C3D4E5F6", "12345", false, System.currentTimeMillis());
        camera.serverUrl = server.url();
        try (DeviceHost host = DeviceHost.start(0)) {
            host.add(camera);
            System.setProperty("standin.device", host.address());
            String[] token = new String[1];
            DeviceApNetworkConfigure configure = DeviceApNetworkConfigure.create(app, 10001, "AICAM_A1B2C3D4E5F6", "",
                    "HomeNet", "home-pass", new DeviceApNetworkConfigure.ConfigureCallback() {
                        @Override public void onSuccess(String bindToken) { token[0] = bindToken; }
                        @Override public void onFailed(int errorCode) { token[0] = "failed " + errorCode; }
                    });
            configure.setAppToken("P2P-000002-ABCDE");
            configure.start();
            // the app waits 3 s for the camera to answer a LAN search before it dials its P2P id
            for (int i = 0; i < 300 && token[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            configure.stop();

            assertTrue(String.valueOf(token[0]), token[0] != null && !token[0].startsWith("failed"));
            assertEquals("HomeNet", camera.joinedSsid);
        }
    }

}
