/*
 * Covers the add-device screens under Robolectric, replaying each intent a screen starts into a
 * built activity of the next screen. Tests set Wi-Fi shadows, camera info and permissions. They
 * create or bind devices on the test server through call, or run a StandInDevice behind
 * DeviceLanAnnouncer and DeviceHost on the loopback address. They then check extras, the
 * AddDeviceStore record, the server's device list or the ObjectBox device box. The helpers shown
 * and started advance the main looper by a given step and sleep 20 ms per round, up to 200 rounds,
 * so answers from the server and devices can arrive, and throw AssertionError on timeout.
 * wiredCameraBound serves two tests and returns its controller, so one of them can destroy the
 * screen partway through.
 */
package com.tg.app.activity.device.add;

import static com.brirolin.feature.binding.DeviceBindingApTest.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.AccessPointScanImpl;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.brirolin.module.qrcode.scan.QrCodeGenerator;
import com.brirolin.module.qrcode.scan.ZxingQrCodeEncoder;
import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.device.LocalDeviceListActivtiy;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceItem_;
import com.tg.login.LoginTestBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.device.DeviceHost;
import stubs.device.DeviceLanAnnouncer;
import stubs.device.StandInDevice;

import adddevice.AddDeviceStore;

/**
 * Choosing how to add: camera, then Wi-Fi, then "scan the code on the device" leads to the adding
 * screen in QR mode, and the add record notes the user and the way chosen. A 4G car device is
 * added by its code, or picked by its hotspot, and bound by the server; its SIM card's owner is then to be verified. A lock
 * bell, once location is granted, is given the home Wi-Fi as a QR code on the phone. A wired
 * camera answers the LAN search, is bound and named. A camera whose hotspot the phone joins, added
 * from the local list, answers the search on UDP 7997 and is reached over P2P, kept on the phone
 * and named there. A car device that another account holds is reported as failed once; on the
 * hotspot step, deleting the network's name disables sending.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceChooseTest extends LoginTestBase {

    @Test
    public void wifiCameraByQrCodeOpensTheQrAddingScreen() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        WifiScanHolder.setInstance(new AccessPointScanImpl()); // as the app's start does
        // Stored as an int here; the add record is expected to hold it as the string "10001".
        PreferenceUtils.putInt(RuntimeEnvironment.getApplication(), "pre_user_id", 10001);

        AddChooseActivity choose = Robolectric.buildActivity(AddChooseActivity.class).setup().get();
        choose.findViewById(R.id.rel_add_wifi).performClick();
        // Each click starts one screen, and its intent is taken from the shadow of the screen that
        // started it.
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(AddWifiChooseActivity.class.getName(), next.getComponent().getClassName());

        AddWifiChooseActivity wifiOr4g = Robolectric.buildActivity(AddWifiChooseActivity.class, next).setup().get();
        wifiOr4g.findViewById(R.id.rel_add_wifi).performClick();
        next = shadowOf(wifiOr4g).getNextStartedActivity();
        assertEquals(AddWifiDeviceActivity.class.getName(), next.getComponent().getClassName());

        AddWifiDeviceActivity way = Robolectric.buildActivity(AddWifiDeviceActivity.class, next).setup().get();
        way.findViewById(R.id.qrcode_add_rel).performClick();
        next = shadowOf(way).getNextStartedActivity();
        assertEquals(AddFragmentTabActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 applies only when the extra is absent.
        assertEquals(AddFragmentTabActivity.ADD_TYPE_QR, next.getIntExtra(AddFragmentTabActivity.EXTRA_ADD_DEVICE_TYPE, 0));
        // The store is a singleton filled as the choice is made; source names the path taken and
        // preUserId the user.
        assertEquals("wifi_device_scan", AddDeviceStore.getInstance().getDeviceInfo().source);
        assertEquals("10001", AddDeviceStore.getInstance().getDeviceInfo().preUserId);
    }

    @Test
    public void carDeviceByItsCodeIsBoundAndItsSimVerified() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        WifiScanHolder.setInstance(new AccessPointScanImpl());
        // Registers the car device with its ICCID on the server, so the bind can succeed and the
        // verification link can carry that ICCID.
        call("/stand-in/device/made", "{\"uuid\":\"CAR000000701\",\"device_type\":\"drsim\",\"iccid\":\"8986000000000000701\"}");

        AddChooseActivity choose = Robolectric.buildActivity(AddChooseActivity.class).setup().get();
        choose.findViewById(R.id.rel_add_4g_car).performClick();
        Intent next = shadowOf(choose).getNextStartedActivity();
        Add4GChooseActivity fourG = Robolectric.buildActivity(Add4GChooseActivity.class, next).setup().get();
        // No click is made here: the 4G chooser starts the car screen during setup and finishes
        // itself.
        next = shadowOf(fourG).getNextStartedActivity();
        assertTrue(fourG.isFinishing());
        Add4gCarDeviceActivity way = Robolectric.buildActivity(Add4gCarDeviceActivity.class, next).setup().get();
        way.findViewById(R.id.qrcode_add_rel).performClick();
        next = shadowOf(way).getNextStartedActivity();
        assertEquals(AddFragmentTabActivity.ADD_TYPE_CAR, next.getIntExtra(AddFragmentTabActivity.EXTRA_ADD_DEVICE_TYPE, 0));

        Camera.CameraInfo back = new Camera.CameraInfo(); // the phone's camera, for the scanner
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera under id 0 so the scanner finds one; the CAMERA
        // permission is granted next.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AddFragmentTabActivity tab = Robolectric.buildActivity(AddFragmentTabActivity.class, next).setup().get();
        ((CheckBox) tab.findViewById(R.id.cb_listener)).setChecked(true);
        tab.findViewById(R.id.btn_before_add_next).performClick();
        // The idle lets the scan fragment be added to fl_lan_add_container before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // the scanner reads the car device's code
        ((ScanQrcodeFragment) tab.getSupportFragmentManager().findFragmentById(R.id.fl_lan_add_container)).onQrCodeScanned("CAR000000701");

        // the progress step binds every 10 s until the server answers
        Intent naming = started(tab, ApSetNameActivity.class, Duration.ofSeconds(1));
        // The extra must be present and equal to 1, since the fallback is 0.
        assertEquals(1, naming.getIntExtra("authStatus", 0));

        // named, the device's SIM card is to be verified: the tip leads to the verification page
        ApSetNameActivity name = Robolectric.buildActivity(ApSetNameActivity.class, naming).setup().get();
        ((EditText) name.findViewById(R.id.device_ap_add_set_device_name)).setText("Car");
        name.findViewById(R.id.btn_add_finish).performClick();
        Intent tip = started(name, TipDialogActivity.class, Duration.ofMillis(100));
        TipDialogActivity dialog = Robolectric.buildActivity(TipDialogActivity.class, tip).setup().get();
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent verify = shadowOf(dialog).getNextStartedActivity();
        assertEquals(CloudServiceActivity.class.getName(), verify.getComponent().getClassName());
        // The verification link must end with the ICCID registered for this device.
        assertTrue(verify.getStringExtra("key_weburl").endsWith("iccid=8986000000000000701"));
    }

    @Test
    public void carDeviceOfAnotherAccountIsReportedFailedOnce() throws Exception {
        signUp("owner@b.example", "secret123");
        logIn("owner@b.example", "secret123");
        // The first account binds the car straight through the server API with its own token, so
        // the device belongs to it before the second account signs in.
        call("/app/device/bind", "{\"token\":\"" + HttpConfigurations.getInstance().getUserToken() + "\",\"uuid\":\"CAR000000901\",\"device_type\":\"drsim\"}");
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        WifiScanHolder.setInstance(new AccessPointScanImpl());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        // Opens the tab screen directly in car mode, skipping the choosing screens.
        Intent open = new Intent(app, AddFragmentTabActivity.class).putExtra(AddFragmentTabActivity.EXTRA_ADD_DEVICE_TYPE, AddFragmentTabActivity.ADD_TYPE_CAR);
        AddFragmentTabActivity tab = Robolectric.buildActivity(AddFragmentTabActivity.class, open).setup().get();
        ((CheckBox) tab.findViewById(R.id.cb_listener)).setChecked(true);
        tab.findViewById(R.id.btn_before_add_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ScanQrcodeFragment) tab.getSupportFragmentManager().findFragmentById(R.id.fl_lan_add_container)).onQrCodeScanned("CAR000000901");

        // the server refuses every bind (51934); from 120 s on that is the failure, told once
        int failed = 0;
        // 170 rounds of 1 s of looper time run well past the 120 s mark, so a repeated failure
        // page would also be counted.
        for (int i = 0; i < 170; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
            // Drains every intent started in the round, so none is missed and none is counted
            // twice.
            for (Intent next; (next = shadowOf(tab).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(GlobalAddFailedActivity.class.getName())) failed++;
            }
        }
        // Exactly one failure page over the whole run.
        assertEquals(1, failed);
    }

    @Test
    public void wifiNameDeletedOnTheHotspotStepDisablesSending() {
        // No sign-in: this test only uses the hotspot step's form.
        Intent open = new Intent(app, AddFragmentTabActivity.class).putExtra(AddFragmentTabActivity.EXTRA_ADD_DEVICE_TYPE, AddFragmentTabActivity.ADD_TYPE_AP);
        AddFragmentTabActivity tab = Robolectric.buildActivity(AddFragmentTabActivity.class, open).setup().get();
        Bundle found = new Bundle(); // the networks the camera on its hotspot sees, as the hotspot search hands them on
        found.putStringArrayList("ext_lan_search_result", new ArrayList<>(Collections.singletonList("{\"ssid\":\"HomeNet\",\"encryption\":1}")));
        // showSearchConnect is handed one network as JSON, as the hotspot search would hand it on.
        tab.showSearchConnect(found);
        shadowOf(Looper.getMainLooper()).idle();
        ListView networks = tab.findViewById(R.id.search_connect_list);
        // Tapping the row copies its SSID into the name field.
        networks.performItemClick(networks.getAdapter().getView(0, null, networks), 0, 0);
        EditText name = tab.findViewById(R.id.edt_search_connect_wifi_name);
        assertEquals("HomeNet", name.getText().toString());

        // Clearing the name must disable the send button at once, without a looper pass.
        name.setText("");
        assertFalse(tab.findViewById(R.id.btn_search_connect_send_wifi_info).isEnabled());
    }

    @Test
    public void carDeviceFoundByItsHotspotIsBound() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        WifiScanHolder.setInstance(new AccessPointScanImpl());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Registered without an ICCID this time.
        call("/stand-in/device/made", "{\"uuid\":\"CAR000000801\",\"device_type\":\"drsim\"}");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Collections.singletonList(network("AICAM_CAR000000801", "[ESS]"))); // the car device's hotspot

        Add4gCarDeviceActivity way = Robolectric.buildActivity(Add4gCarDeviceActivity.class).setup().get();
        way.findViewById(R.id.ap_add_rel).performClick();
        AddFragmentTabActivity tab = Robolectric.buildActivity(AddFragmentTabActivity.class, shadowOf(way).getNextStartedActivity()).setup().get();
        ((CheckBox) tab.findViewById(R.id.cb_listener)).setChecked(true);
        tab.findViewById(R.id.btn_before_add_next).performClick();
        RecyclerView list = null;
        // Up to 10 s of looper time, stopping once the hotspot list exists and has a row; list
        // stays null until that step is shown.
        for (int i = 0; i < 10 && (list == null || list.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            list = tab.findViewById(R.id.device_add_ap_camera_list);
        }
        // Measured and laid out so the first row's view holder exists for the click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent naming = started(tab, ApSetNameActivity.class, Duration.ofSeconds(1));
        // device_uuid is the hotspot's SSID without its "AICAM_" prefix.
        assertEquals("CAR000000801", naming.getStringExtra("device_uuid"));
    }

    @Test
    public void lockBellGetsTheHomeWifiFromThePhonesCode() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        WifiScanHolder.setInstance(new AccessPointScanImpl());
        // Installs the ZXing encoder so the phone can draw the code that the test decodes at the
        // end.
        QrCodeGenerator.setEncoder(new ZxingQrCodeEncoder());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(network("HomeNet", "[WPA2-PSK-CCMP][ESS]")));

        AddChooseActivity choose = Robolectric.buildActivity(AddChooseActivity.class).setup().get();
        choose.findViewById(R.id.rel_add_lockbell).performClick();
        AddDoorLockActivity way = Robolectric.buildActivity(AddDoorLockActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
        way.findViewById(R.id.qrcode_add_rel).performClick();
        AddLockBellActivity guide = Robolectric.buildActivity(AddLockBellActivity.class, shadowOf(way).getNextStartedActivity()).setup().get();
        ((CheckBox) guide.findViewById(R.id.cb_message_filter_device_all)).setChecked(true);
        guide.findViewById(R.id.hear_tips_button).performClick();

        // the Wi-Fi step first asks for location, which the user grants on the guide screen
        ApSetWifiActivityEx wifi = Robolectric.buildActivity(ApSetWifiActivityEx.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        // With location not yet granted, the Wi-Fi step starts the grant guide for a result
        // instead of going on.
        Intent grant = shadowOf(wifi).getNextStartedActivityForResult().intent;
        assertEquals(LocationGrantGuideActivity.class.getName(), grant.getComponent().getClassName());
        // Granted before the guide is built, so the guide finds the permission and finishes at
        // once, as asserted below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationGrantGuideActivity location = Robolectric.buildActivity(LocationGrantGuideActivity.class, grant).setup().get();
        assertTrue(location.isFinishing());
        // The guide's result code is relayed back by hand so the Wi-Fi step can continue.
        shadowOf(wifi).receiveResult(grant, shadowOf(location).getResultCode(), null);

        ((EditText) wifi.findViewById(R.id.device_ap_add_set_wifi_name)).setText("HomeNet");
        ((EditText) wifi.findViewById(R.id.device_ap_add_set_wifi_password)).setText("home-pass");
        wifi.findViewById(R.id.btn_before_add_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = started(wifi, ScanQrcodeActivity.class, Duration.ofMillis(100));
        ScanQrcodeActivity code = Robolectric.buildActivity(ScanQrcodeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String[] lines = AddDeviceQrCodeTest.read(code.findViewById(R.id.qrcode_image_view));
        assertEquals("HomeNet", lines[1]);
        assertEquals("home-pass", lines[2]);
    }

    @Test
    public void wiredCameraAnswersTheLanSearchAndIsBound() throws Exception {
        wiredCameraBound();
    }

    @Test
    public void namingStepLeftBeforeTheServerAnswersOpensNothing() throws Exception {
        ActivityController<AddFragmentTabActivity> tab = wiredCameraBound();
        ((EditText) tab.get().findViewById(R.id.edt_set_device_name)).setText("Hall");
        tab.get().findViewById(R.id.btn_set_device_name_submit).performClick();
        tab.pause().stop().destroy(); // the user leaves at once
        String token = HttpConfigurations.getInstance().getUserToken();
        // Waits until the server's device list holds the new name, showing that the rename went
        // out although the screen was destroyed.
        await(() -> {
            try {
                return call("/app/device/list/detail", "{\"token\":\"" + token + "\"}").toString().contains("Hall");
            } catch (Exception e) {
                return false;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The destroyed screen must start nothing when the server's answer comes back.
        assertNull(shadowOf(tab.get()).getNextStartedActivity());
    }

    /** A wired camera answers the LAN search and is bound: the naming step shows. */
    private ActivityController<AddFragmentTabActivity> wiredCameraBound() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        WifiScanHolder.setInstance(new AccessPointScanImpl());
        DhcpInfo lan = new DhcpInfo();
        lan.ipAddress = 0x0100007F; // 127.0.0.1
        lan.netmask = 0x000000FF;   // 255.0.0.0
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(lan);

        AddWifiDeviceActivity way = Robolectric.buildActivity(AddWifiDeviceActivity.class).setup().get();
        way.findViewById(R.id.rl_choose_lan).performClick();
        // The controller is kept, not just the activity, so a caller can drive the screen's
        // lifecycle.
        ActivityController<AddFragmentTabActivity> controller = Robolectric.buildActivity(AddFragmentTabActivity.class, shadowOf(way).getNextStartedActivity()).setup();
        AddFragmentTabActivity tab = controller.get();
        StandInDevice camera = new StandInDevice("P2P-LAN-0701", "CAM000000701", "pw0701", false, System.currentTimeMillis());
        try (DeviceLanAnnouncer ignored = DeviceLanAnnouncer.start(camera, "127.0.0.1", 7998)) {
            ((CheckBox) tab.findViewById(R.id.cb_listener)).setChecked(true);
            tab.findViewById(R.id.btn_before_add_next).performClick();
            ListView found = null;
            // Up to 200 rounds of idle plus a 20 ms sleep, about 4 s of wall time, until the
            // search list has an entry.
            for (int i = 0; i < 200 && (found == null || found.getAdapter().getCount() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                found = tab.findViewById(R.id.search_wifi_device_list);
            }
            // The list's items are the uuids of the cameras found.
            assertEquals("CAM000000701", found.getAdapter().getItem(0));
            // The click goes to the row's text view in a view built fresh from the adapter, not to
            // the list row itself.
            found.getAdapter().getView(0, null, found).findViewById(R.id.add_wifi_device_text_view).performClick();
        }
        // Duration.ZERO idles the looper without moving its clock, so waiting rests on the 20 ms
        // sleeps alone.
        shown(tab, R.id.edt_set_device_name, Duration.ZERO);
        return controller;
    }

    @Test
    public void hotspotCameraFromTheLocalListIsSavedAndNamed() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo hotspot = ShadowWifiInfo.newInstance(); // the phone on the camera's 2.4 GHz hotspot
        shadowOf(hotspot).setSSID("AICAM_C1D2E3F4A5B6");
        shadowOf(hotspot).setFrequency(2437);
        shadowOf(wifi).setConnectionInfo(hotspot);
        DhcpInfo lan = new DhcpInfo();
        lan.ipAddress = 0x0100007F; // 127.0.0.1
        shadowOf(wifi).setDhcpInfo(lan);
        StandInDevice camera = new StandInDevice("P2P-000003-LOCAL", "C1D2E3F4A5B6", "12345", false, System.currentTimeMillis());
        // The host serves the connection side and the announcer answers the search on 7997, both
        // on loopback; both close when the try ends.
        try (DeviceHost host = DeviceHost.start(0); DeviceLanAnnouncer ignored = DeviceLanAnnouncer.start(camera, "127.0.0.1", 7997)) {
            host.add(camera);
            // Cleared again in finally so later tests do not inherit this host's address.
            System.setProperty("standin.device", host.address());
            LocalDeviceListActivtiy local = Robolectric.buildActivity(LocalDeviceListActivtiy.class).setup().get();
            local.findViewById(R.id.btn_device_list_item_add_list).performClick();
            ActivityController<AddFragmentTabActivity> tab = Robolectric.buildActivity(AddFragmentTabActivity.class, shadowOf(local).getNextStartedActivity()).setup();
            tab.get().findViewById(R.id.btn_before_add_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            tab.pause().stop().restart().start().resume(); // back from the system's Wi-Fi settings
            EditText name = shown(tab.get(), R.id.edt_set_device_name, Duration.ZERO);
            name.setText("Garden");
            tab.get().findViewById(R.id.btn_set_device_name_submit).performClick();
            // Finishing the naming returns to the local device list, which is started from the tab
            // screen.
            started(tab.get(), LocalDeviceListActivtiy.class, Duration.ZERO);
            // The device is saved on the phone under the hotspot SSID as its uuid, with the P2P id
            // the camera announced.
            DeviceItem saved = ObjectBoxUtil.getDeviceItemBox().query().equal(DeviceItem_.uuid, "AICAM_C1D2E3F4A5B6").build().findFirst();
            assertEquals("Garden", saved.name);
            assertEquals("P2P-000003-LOCAL", saved.p2p_id);
        } finally {
            // Turns off the hub's LAN search and empties the device box so later tests start with
            // no saved devices.
            CameraHub.getInstance().setLanSearchEnabled(false);
            ObjectBoxUtil.getDeviceItemBox().remove(ObjectBoxUtil.getDeviceItemBox().all());
            System.clearProperty("standin.device");
        }
    }

    /** The view of this id once the screen shows it, waiting for the server's answers. */
    static <T extends android.view.View> T shown(android.app.Activity screen, int id, Duration step) throws InterruptedException {
        // Returns the first non-null find; with a ZERO step the limit is about 4 s of wall time,
        // and with 1 s steps it is 200 s of looper time.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(20);
            T view = screen.findViewById(id);
            if (view != null) return view;
        }
        // The message names the id's resource entry, for example "edt_set_device_name not shown".
        throw new AssertionError(screen.getResources().getResourceEntryName(id) + " not shown");
    }

    /** The next start of the given screen by this one, waiting for the server's answers. */
    static Intent started(android.app.Activity from, Class<?> screen, Duration step) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(20);
            // Intents for other screens are taken and dropped while searching, so a later call
            // cannot read them.
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return next;
            }
        }
        // Reached only after all 200 rounds found no start of the wanted screen.
        throw new AssertionError(screen.getSimpleName() + " not started");
    }
}
