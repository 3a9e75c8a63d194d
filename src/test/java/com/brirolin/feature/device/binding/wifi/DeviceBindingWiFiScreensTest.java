/*
 * Tests three binding Wi-Fi screens on one shadowed scan: a WPA2 home network and a device hotspot
 * named with the AICAM_ prefix. The select screen must list only the home network and return it
 * with the password as typed. The AP search must list only the hotspot. The join screen must
 * register one network request and finish with RESULT_OK once the shadow reports the hotspot
 * joined.
 */
package com.brirolin.feature.device.binding.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.feature.device.binding.R;
import com.brirolin.feature.device.binding.search.DeviceBindingApSearchActivity;
import com.brirolin.module.core.wifi.scan.AccessPointScanImpl;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;

/**
 * The binding flow's Wi-Fi steps on the phone's scan: the device's hotspot is picked from those
 * with the device prefix, the home Wi-Fi from the others, and each goes back to the chain; the
 * join step has the phone join the device's hotspot with the password typed.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindingWiFiScreensTest {

    /**
     * Every network built here is WPA2-secured; only the SSID tells the two apart. The BSSID's
     * last octet is the low 8 bits of the SSID's hash, in unpadded hex.
     */
    private static ScanResult network(String ssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = "00:11:22:33:44:" + Integer.toHexString(ssid.hashCode() & 0xff);
        r.capabilities = "[WPA2-PSK-CCMP][ESS]";
        r.frequency = 2412;
        return r;
    }

    @Before
    public void airAround() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        // Fine location is granted first, since Android only exposes scan results with it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(network("HomeNet"), network("AICAM_00AB12")));
    }

    /**
     * Measures and lays the list out at 1000 by 2000, so its view holders exist before one is
     * clicked.
     */
    private static RecyclerView laidOut(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void selectHandsBackTheHomeWifi() {
        DeviceBindingWiFiSelectActivity screen = Robolectric.buildActivity(DeviceBindingWiFiSelectActivity.class).setup().get();
        RecyclerView list = laidOut(screen, R.id.wifi_list);
        // The device hotspot is left out, so only HomeNet is offered.
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((EditText) screen.findViewById(R.id.wifi_password)).setText(" pass1234 ");
        screen.findViewById(R.id.next).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("HomeNet", result.getStringExtra("param_selected_wifi_ssid"));
        // The spaces around the password come back unchanged, so the screen does no trimming.
        assertEquals(" pass1234 ", result.getStringExtra("param_selected_wifi_password"));
    }

    @Test
    public void joinConnectsToTheDeviceHotspotWithItsPassword() {
        // Only the join screen needs the scan holder, so only this test installs it.
        WifiScanHolder.setInstance(new AccessPointScanImpl());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceBindingWiFiJoinActivity.class).putExtra("ssid", "AICAM_00AB12");
        DeviceBindingWiFiJoinActivity screen = Robolectric.buildActivity(DeviceBindingWiFiJoinActivity.class, intent).setup().get();
        EditText password = screen.findViewById(R.id.wifi_password);
        password.setText("12345678");
        screen.findViewById(R.id.next).performClick();

        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Exactly one network callback shows the screen asked the system for the hotspot once.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        WifiManager wifi = (WifiManager) screen.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // the phone joins the network the app asked for
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("AICAM_00AB12");
        shadowOf(joined).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(joined);
        // Five seconds of looper time let the screen's delayed checks see the joined network and
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void apSearchHandsBackTheDeviceHotspot() {
        DeviceBindingApSearchActivity screen = Robolectric.buildActivity(DeviceBindingApSearchActivity.class).setup().get();
        RecyclerView list = laidOut(screen, R.id.list);
        // Only the AICAM_ network counts as a device hotspot, so the list holds one entry.
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("AICAM_00AB12", shadowOf(screen).getResultIntent().getStringExtra("param_searched_device_identity"));
    }
}
