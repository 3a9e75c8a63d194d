/*
 * Runs the add-device screens under Robolectric against the test server: every test signs up and
 * logs in, registers or binds devices with server calls, then builds each later screen from the
 * Intent the screen before it started and acts on its views. A scan reaches the scan screen as the
 * answer to its scanner request, with the code in the result, so no camera image is used. Where a
 * screen waits on the server, the test advances the main looper, by hand or through the started
 * and shown helpers, until the expected screen opens or view shows. All tests but the history one
 * set the Wi-Fi scan holder before building the first screen.
 */
package com.tg.app.activity.device.add;

import static com.brirolin.feature.binding.DeviceBindingApTest.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.tg.app.activity.device.add.AddDeviceChooseTest.shown;
import static com.tg.app.activity.device.add.AddDeviceChooseTest.started;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.module.core.wifi.scan.AccessPointScanImpl;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.brirolin.module.qrcode.scan.QrCodeGenerator;
import com.brirolin.module.qrcode.scan.QrCodeScanConstants;
import com.brirolin.module.qrcode.scan.QrcodeScanActivity;
import com.brirolin.module.qrcode.scan.ZxingQrCodeEncoder;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.login.LoginTestBase;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.device.StandInDevice;

/**
 * Adding by scanning the code on a 4G camera: the scan screen's uuid goes to the progress step,
 * which asks the server for the device type and binds the camera; the naming step follows. A
 * Wi-Fi camera not yet online is given the home Wi-Fi first, as a QR code on the phone, or, for a
 * doorbell when the phone is on its hotspot, through the hotspot. A
 * camera that another account holds leads to asking its owner to share it, or to resetting it; a
 * camera the server says must be reset leads to the reset steps and then binds; a code of no
 * device leads to a new search; a device bound before is picked from the bind history.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceScanFlowTest extends LoginTestBase {

    /**
     * The scanned uuid is known to the server as a sim_camera, so the scan screen goes through
     * binding to the naming field with no Wi-Fi step.
     */
    @Test
    public void scanned4gCameraIsBoundAndNamed() throws Exception {
        // The account must exist before logging in, and a later step needs the token that logIn
        // gives.
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        WifiScanHolder.setInstance(new AccessPointScanImpl()); // as the app's start does
        // The uuid registered here must equal the code answered below, or the server lookup fails
        // as it does in the next test.
        call("/stand-in/device/made", "{\"uuid\":\"A1B2C3D4E5F6\",\"device_type\":\"sim_camera\"}");

        // setup() runs create, start and resume, and by then the scan screen has asked for the
        // scanner's result.
        ActivityController<ScanQrcodeActivity> controller = Robolectric.buildActivity(ScanQrcodeActivity.class).setup();
        ScanQrcodeActivity scan = controller.get();
        // Taking the request off the list gives the exact Intent that receiveResult must be
        // matched against.
        Intent scanner = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(QrcodeScanActivity.class.getName(), scanner.getComponent().getClassName());
        // RESULT_OK with the code under EXTRA_QR_CODE_CONTENT is handled as if the scanner had
        // read the camera.
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra(QrCodeScanConstants.EXTRA_QR_CODE_CONTENT, "A1B2C3D4E5F6"));

        // the progress step binds every 10 s until the server answers
        shown(scan, R.id.edt_set_device_name, Duration.ofSeconds(1));
    }

    /**
     * Checks the full way back from a failed scan: the scan-failed screen, a new hotspot search,
     * and a return to the scan screen with the uuid.
     */
    @Test
    public void codeOfNoKnownDeviceOpensTheScanFailedScreen() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        WifiScanHolder.setInstance(new AccessPointScanImpl());

        // Nothing is registered in this test, so the code scanned below names no device.
        ScanQrcodeActivity scan = Robolectric.buildActivity(ScanQrcodeActivity.class).setup().get();
        Intent scanner = shadowOf(scan).getNextStartedActivityForResult().intent;
        // the scanner is in the started list too; take it off so the loop below waits for what
        // follows the answer (if the answer came late, the loop took the scanner at once)
        assertEquals(QrcodeScanActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra(QrCodeScanConstants.EXTRA_QR_CODE_CONTENT, "ZZZZZZZZZZZZ"));

        // the server knows no device by that uuid (400), so the app says the scan found nothing
        Intent next = null;
        // At most 100 rounds, each 200 ms of looper time (20 s in all) and 20 ms of real time in
        // which the server's answer can arrive; the loop stops at the first started activity.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            next = shadowOf(scan).getNextStartedActivity();
        }
        // Null here means no screen opened within the 100 rounds.
        assertNotNull(next);
        assertEquals(DisScanDeviceActivity.class.getName(), next.getComponent().getClassName());

        // searching again finds the camera's hotspot, whose name carries its uuid
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The Wi-Fi must be on and the location permissions granted for the search screen to list
        // the scan results set next.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // One open network whose name is AICAM_ followed by the uuid; the search is expected to
        // read the uuid back from that name (checked below).
        shadowOf(wifi).setScanResults(Collections.singletonList(network("AICAM_A1B2C3D4E5F6", "[ESS]")));
        // Built from the Intent the scan screen started, so any extras it carries reach the failed
        // screen.
        DisScanDeviceActivity failed = Robolectric.buildActivity(DisScanDeviceActivity.class, next).setup().get();
        failed.findViewById(R.id.device_ap_add_again).performClick();
        ActivityController<ApSearchDeviceListActivity> searching = Robolectric.buildActivity(ApSearchDeviceListActivity.class,
                shadowOf(failed).getNextStartedActivity()).setup();
        RecyclerView list = searching.get().findViewById(R.id.device_add_ap_camera_list);
        // A RecyclerView binds no row holders until it has been measured and laid out, so without
        // these two calls the holder lookup below returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        next = shadowOf(searching.get()).getNextStartedActivity();
        assertEquals(ScanQrcodeActivity.class.getName(), next.getComponent().getClassName());
        // The uuid matches the one inside the hotspot name AICAM_A1B2C3D4E5F6.
        assertEquals("A1B2C3D4E5F6", next.getStringExtra("wifi_uuid"));
        searching.pause().stop().destroy(); // ends its refresh loop
    }

    /**
     * Replaces the phone's scan results with a single WPA2 network, HomeNet, which the Wi-Fi step
     * is given as the home network.
     */
    private void seesHomeWifi() {
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(network("HomeNet", "[WPA2-PSK-CCMP][ESS]")));
    }

    /** The scan screen after the scanner read this code. */
    private static ScanQrcodeActivity scanned(String code) {
        ScanQrcodeActivity scan = Robolectric.buildActivity(ScanQrcodeActivity.class).setup().get();
        // setup() has already started the scanner; its request is taken and answered with the
        // given code.
        Intent scanner = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(QrCodeScanConstants.EXTRA_QR_CODE_CONTENT, code));
        return scan;
    }

    /**
     * A Wi-Fi camera the server cannot bind yet gets the home Wi-Fi from a QR code on the phone,
     * then binds and reaches naming once it has joined.
     */
    @Test
    public void wifiCameraNotYetOnlineReadsTheWifiFromThePhone() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        WifiScanHolder.setInstance(new AccessPointScanImpl());
        // The encoder draws the Wi-Fi code on the second scan screen; it is read back below.
        QrCodeGenerator.setEncoder(new ZxingQrCodeEncoder());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Plain "camera" type, unlike the sim_camera of the first test, so binding has to wait for
        // the Wi-Fi step.
        call("/stand-in/device/made", "{\"uuid\":\"D1D2D3D4D5D6\",\"device_type\":\"camera\"}");
        seesHomeWifi();

        // the server can't bind it yet (51933): the Wi-Fi step follows
        Intent next = started(scanned("D1D2D3D4D5D6"), ApSetWifiActivityEx.class, Duration.ofMillis(200));
        ApSetWifiActivityEx wifi = Robolectric.buildActivity(ApSetWifiActivityEx.class, next).setup().get();
        ((EditText) wifi.findViewById(R.id.device_ap_add_set_wifi_name)).setText("HomeNet");
        ((EditText) wifi.findViewById(R.id.device_ap_add_set_wifi_password)).setText("home-pass");
        wifi.findViewById(R.id.btn_before_add_next).performClick();
        // The Wi-Fi step reopens the scan screen, which now shows the code instead of starting the
        // scanner.
        ScanQrcodeActivity code = Robolectric.buildActivity(ScanQrcodeActivity.class,
                started(wifi, ScanQrcodeActivity.class, Duration.ofMillis(100))).setup().get();
        // Runs the pending main-thread work so the code image is drawn before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        String[] lines = AddDeviceQrCodeTest.read(code.findViewById(R.id.qrcode_image_view));
        assertEquals("HomeNet", lines[1]);
        // A device with the same uuid joins the network from the decoded lines and reports to the
        // test server through serverUrl, after which the scan screen can bind and open naming.
        StandInDevice camera = new StandInDevice("P2P-000007-ABCDE", "D1D2D3D4D5D6", "12345", false, System.currentTimeMillis());
        camera.serverUrl = server.url();
        camera.joinWifi(lines[1], lines[3], lines[0]);
        assertEquals("D1D2D3D4D5D6", started(code, ApSetNameActivity.class, Duration.ofMillis(500)).getStringExtra("device_uuid"));
    }

    /**
     * Same Wi-Fi step as the test above, but for a doorbell while the phone is connected to its
     * hotspot, so the Wi-Fi goes out through the hotspot screen instead of a QR code.
     */
    @Test
    public void doorbellNotYetOnlineIsGivenTheWifiThroughItsHotspot() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        WifiScanHolder.setInstance(new AccessPointScanImpl());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        call("/stand-in/device/made", "{\"uuid\":\"E1E2E3E4E5E6\",\"device_type\":\"lpdoorbellwifi\"}");
        seesHomeWifi();

        Intent next = started(scanned("E1E2E3E4E5E6"), ApSetWifiActivityEx.class, Duration.ofMillis(200));
        ApSetWifiActivityEx wifi = Robolectric.buildActivity(ApSetWifiActivityEx.class, next).setup().get();
        ((EditText) wifi.findViewById(R.id.device_ap_add_set_wifi_name)).setText("HomeNet");
        ((EditText) wifi.findViewById(R.id.device_ap_add_set_wifi_password)).setText("home-pass");
        // COMPLETED supplicant state and the hotspot SSID make the phone count as connected; this
        // is set before the click so the Wi-Fi step sees it when next is pressed.
        WifiInfo onHotspot = ShadowWifiInfo.newInstance(); // the phone is on the doorbell's hotspot
        shadowOf(onHotspot).setSSID("AICAM_E1E2E3E4E5E6");
        shadowOf(onHotspot).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(onHotspot);
        wifi.findViewById(R.id.btn_before_add_next).performClick();

        next = started(wifi, ApConnectActivityEx.class, Duration.ofMillis(100));
        // The chosen home network, not the hotspot, is what the hotspot screen passes on.
        assertEquals("HomeNet", next.getStringExtra("wifi_network"));
    }

    /**
     * One account binds the camera, a second scans it; the second is shown the owner and can ask
     * for a share or reset the camera.
     */
    @Test
    public void cameraOfAnotherAccountIsAskedForOrReset() throws Exception {
        signUp("owner@b.example", "secret123");
        logIn("owner@b.example", "secret123");
        // Binds straight through the server API with the owner's token, so no screens are used for
        // the first account.
        call("/app/device/bind", "{\"token\":\"" + HttpConfigurations.getInstance().getUserToken() + "\",\"uuid\":\"B0B0B0B0B0B1\",\"device_type\":\"camera\"}");
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        WifiScanHolder.setInstance(new AccessPointScanImpl());

        // Scanned by the second account, whose login replaced the owner's above.
        Intent next = started(scanned("B0B0B0B0B0B1"), ReAddFaildActivity.class, Duration.ofMillis(200));
        ReAddFaildActivity failed = Robolectric.buildActivity(ReAddFaildActivity.class, next).setup().get();
        // The owner's address arrives after the screen opens, so the test waits for it before
        // checking.
        await(() -> ((TextView) failed.findViewById(R.id.app_name)).getText().toString().contains("owner@b.example"));
        assertTrue(((TextView) failed.findViewById(R.id.app_name)).getText().toString().contains("owner@b.example"));

        // asking the owner to share it
        failed.findViewById(R.id.add_wechat).performClick();
        // The share screen's next button leads back to the device list.
        ShareFinishActivity asked = Robolectric.buildActivity(ShareFinishActivity.class,
                started(failed, ShareFinishActivity.class, Duration.ofMillis(100))).setup().get();
        asked.findViewById(R.id.next).performClick();
        assertEquals(DeviceListActivity.class.getName(), shadowOf(asked).getNextStartedActivity().getComponent().getClassName());

        // or resetting it and scanning it again
        failed.findViewById(R.id.add).performClick();
        ResetDeviceActivity reset = Robolectric.buildActivity(ResetDeviceActivity.class, shadowOf(failed).getNextStartedActivity()).setup().get();
        ((CheckBox) reset.findViewById(R.id.cb_message_filter_device_all)).setChecked(true);
        reset.findViewById(R.id.next).performClick();
        next = shadowOf(reset).getNextStartedActivity();
        assertEquals(ScanQrcodeActivity.class.getName(), next.getComponent().getClassName());
        // The scan screen is reopened for the same uuid, marked "reset" under the key
        // device_from_histroy.
        assertEquals("B0B0B0B0B0B1", next.getStringExtra("wifi_uuid"));
        assertEquals("reset", next.getStringExtra("device_from_histroy"));
    }

    /**
     * The server marks this device should_reset, so the scan leads first to the reset steps and
     * only then to binding.
     */
    @Test
    public void cameraToBeResetIsBoundAfterTheResetSteps() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        WifiScanHolder.setInstance(new AccessPointScanImpl());
        call("/stand-in/device/made", "{\"uuid\":\"A1B2C3D4E5F7\",\"device_type\":\"sim_camera\",\"should_reset\":true}");

        Intent next = started(scanned("A1B2C3D4E5F7"), ResetErrorDeviceActivity.class, Duration.ofMillis(200));
        ResetErrorDeviceActivity reset = Robolectric.buildActivity(ResetErrorDeviceActivity.class, next).setup().get();
        ((CheckBox) reset.findViewById(R.id.cb_message_filter_device_all)).setChecked(true);
        reset.findViewById(R.id.next).performClick();

        // the scan screen goes straight to binding with the type already known
        ScanQrcodeActivity again = Robolectric.buildActivity(ScanQrcodeActivity.class, shadowOf(reset).getNextStartedActivity()).setup().get();
        // The scan screen built from the reset step's Intent reaches naming with no new scanner
        // answer.
        shown(again, R.id.edt_set_device_name, Duration.ofSeconds(1));
    }

    /**
     * A device bound and then unbound by this account is listed in the bind history and can be
     * chosen for adding again.
     */
    @Test
    public void deviceBoundBeforeIsPickedFromTheHistory() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        String token = HttpConfigurations.getInstance().getUserToken();
        call("/app/device/bind", "{\"token\":\"" + token + "\",\"uuid\":\"C0C0C0C0C0C1\",\"device_type\":\"camera\"}");
        // Unbinding after binding leaves the uuid in the history while the account no longer holds
        // it.
        call("/device/unbind", "{\"token\":\"" + token + "\",\"uuid\":\"C0C0C0C0C0C1\"}");

        SelectDeviceActivity select = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
        select.findViewById(R.id.rel_device_info_id).performClick();
        ApBindHistroyDeviceListActivity history = Robolectric.buildActivity(ApBindHistroyDeviceListActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        RecyclerView list = history.findViewById(R.id.device_add_ap_camera_list);
        // The history is loaded from the server after the screen opens, so the rows come later;
        // layout follows for the same reason as in the hotspot search.
        await(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(ScanQrcodeActivity.class.getName(), next.getComponent().getClassName());
        // The uuid picked from the history reopens the scan screen the same way a found hotspot
        // does.
        assertEquals("C0C0C0C0C0C1", next.getStringExtra("wifi_uuid"));
    }
}
