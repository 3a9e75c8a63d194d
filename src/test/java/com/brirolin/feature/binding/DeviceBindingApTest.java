package com.brirolin.feature.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.core.data.structure.Resp;
import com.brirolin.core.data.structure.Ret;
import com.brirolin.feature.binding.connect.ap.ApBindingFlow;
import com.brirolin.feature.binding.prepare.DeviceBindingPreparer;
import com.brirolin.feature.binding.query.DeviceBindingQuery;
import com.brirolin.feature.device.binding.configure.DeviceBindingApConfigureActivity;
import com.brirolin.module.core.wifi.scan.AccessPointScanImpl;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.tg.login.LoginTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import api.ApiUrl;
import app.auth.AuthManager;
import app.auth.Token;
import stubs.device.DeviceApHttp;
import stubs.device.StandInDevice;

/**
 * Hotspot binding: the phone joins the camera's hotspot, the Wi-Fi goes to the camera's web
 * service (:20202/setwifi on the hotspot's gateway, the stand-in camera on this machine), the
 * camera joins it and reports the bind token; the app then finds the device bound.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindingApTest extends LoginTestBase {

    private StandInDevice camera;
    private DeviceApHttp hotspot;
    /**
     * The shadowed system WifiManager; the setup and phoneJoins write its scan results, DHCP info
     * and connection info.
     */
    private WifiManager wifi;

    /** A network the phone's Wi-Fi scan shows. */
    public static ScanResult network(String ssid, String capabilities) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        // The last BSSID octet is the low 8 bits of the SSID's hash, in unpadded hex: a masked
        // value of 10 gives "...:44:a", not "0a". Two SSIDs can therefore share a BSSID.
        r.BSSID = "00:11:22:33:44:" + Integer.toHexString(ssid.hashCode() & 0xff);
        r.capabilities = capabilities;
        // A fixed 2.4 GHz band frequency, in MHz as ScanResult expects.
        r.frequency = 2412;
        return r;
    }

    /**
     * Order matters here: the camera must exist before DeviceApHttp.start is given it. The
     * location permission is granted before any scan, since Android only exposes scan results with
     * fine location.
     */
    @Before
    public void cameraWithHotspot() throws Exception {
        camera = new StandInDevice("P2P-AP-0301", "CAM0301", "pw0301", false, System.currentTimeMillis());
        camera.serverUrl = server.url();
        hotspot = DeviceApHttp.start(camera, "127.0.0.1", 20202);
        AppContext.setApplication(app);
        WifiScanHolder.setInstance(new AccessPointScanImpl());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // One WPA2 home network and one open hotspot ("[ESS]" carries no security flags) whose
        // name holds the camera's id after the AICAM_ prefix.
        shadowOf(wifi).setScanResults(Arrays.asList(network("HomeNet", "[WPA2-PSK-CCMP][ESS]"), network("AICAM_CAM0301", "[ESS]")));
        // DhcpInfo keeps an IPv4 address with its first octet in the low byte, which is why the
        // 127 shows as 0x7F at the right-hand end.
        DhcpInfo gateway = new DhcpInfo();
        gateway.serverAddress = 0x0100007F; // 127.0.0.1: the hotspot's gateway is the camera
        shadowOf(wifi).setDhcpInfo(gateway);
        PreferenceUtils.putString(app, HostConfig.PREF_OPEN_API_URL, server.url());
        signUp("ap@b.example", "secret1");
        logIn("ap@b.example", "secret1");
        ApiUrl.openApiHost = server.url();
    }

    @After
    public void closeHotspot() {
        // Frees port 20202; left open, the next test's DeviceApHttp.start would find the port
        // taken.
        hotspot.close();
    }

    /** The phone's Wi-Fi is now on this network, as the system reports after joining it. */
    private void phoneJoins(String ssid) {
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(ssid);
        shadowOf(joined).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(joined);
    }

    /** Lets the main looper's clock run (delayed steps) while answers come from other threads. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void apBindingFlowSendsTheWifiThroughTheHotspot() throws Exception {
        AtomicReference<Resp<Token>> session = new AtomicReference<>();
        // The callback can arrive off the test thread, so the result goes into an AtomicReference
        // that the await condition reads.
        AuthManager.INSTANCE.requestToken(HttpConfigurations.getInstance().getUserToken(), session::set);
        await(() -> session.get() != null);
        AtomicReference<Resp<String>> config = new AtomicReference<>();
        // The returned config string is the one input both the hotspot send and the later server
        // query take.
        DeviceBindingPreparer.INSTANCE.prepareBinding("HomeNet", "pass1234", config::set);
        await(() -> config.get() != null);

        // The phone must already report the hotspot as joined before the flow starts, matching the
        // SSID the flow is built with.
        phoneJoins("AICAM_CAM0301");
        AtomicReference<Ret> sent = new AtomicReference<>();
        new ApBindingFlow(app, "AICAM_CAM0301").bind(config.get().getData(), sent::set);
        runUntil(() -> sent.get() != null);
        // The Ret's string form is the failure message, so a failed send shows its code and
        // message.
        assertTrue(String.valueOf(sent.get()), sent.get().getSuccess());
        assertEquals("HomeNet", camera.joinedSsid);

        AtomicReference<Resp<String>> matched = new AtomicReference<>();
        // The query with the same config only succeeds once the camera, after joining HomeNet, has
        // reported the bind token to the server.
        new DeviceBindingQuery().startQuery(config.get().getData(), matched::set);
        runUntil(() -> matched.get() != null);
        assertTrue(matched.get().getSuccess());
    }

    /**
     * No token request or config preparation happens here: the screen does both itself from the
     * three extras.
     */
    @Test
    public void apConfigureScreenEndsWithTheBoundDevice() throws Exception {
        phoneJoins("AICAM_CAM0301");
        Intent intent = new Intent(app, DeviceBindingApConfigureActivity.class)
                .putExtra("param_searched_device_identity", "AICAM_CAM0301")
                .putExtra("param_selected_wifi_ssid", "HomeNet")
                .putExtra("param_selected_wifi_password", "pass1234");
        Activity screen = Robolectric.buildActivity(DeviceBindingApConfigureActivity.class, intent).setup().get();
        // The screen finishes only after the whole flow ends, so finishing is the signal that the
        // result intent is set.
        runUntil(screen::isFinishing);

        assertEquals("HomeNet", camera.joinedSsid);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(1, result.getIntExtra("param_device_binding_result", 0));
        assertEquals("CAM0301", result.getStringExtra("param_device_uuid"));
    }
}
