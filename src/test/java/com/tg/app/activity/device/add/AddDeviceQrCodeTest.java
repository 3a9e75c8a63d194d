package com.tg.app.activity.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.brirolin.module.core.wifi.scan.AccessPointScanImpl;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.brirolin.module.qrcode.scan.QrCodeGenerator;
import com.brirolin.module.qrcode.scan.ZxingQrCodeEncoder;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.tg.app.R;
import com.tg.login.LoginTestBase;

import api.ApiUrl;
import api.RetrofitClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.device.StandInDevice;

/**
 * Adding by QR code: the phone shows the home Wi-Fi and a bind token as a QR code, the camera
 * reads it and reports the token once online, and the phone's polling of the match endpoint then
 * opens the naming screen for that camera. A battery camera reads its code the same way, also
 * when the phone is turned while it waits. A naming screen left while the phone is offline stops
 * asking for the name list.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceQrCodeTest extends LoginTestBase {

    @Test
    public void cameraReadsThePhonesCodeAndTheNamingScreenOpens() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        WifiScanHolder.setInstance(new AccessPointScanImpl()); // as the app's start does
        QrCodeGenerator.setEncoder(new ZxingQrCodeEncoder());

        Intent open = new Intent(app, AddFragmentTabActivity.class).putExtra("ext_add_device_type", 1);
        AddFragmentTabActivity screen = Robolectric.buildActivity(AddFragmentTabActivity.class, open).setup().get();
        screen.findViewById(R.id.btn_before_add_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.wifi_name)).setText("HomeNet");
        ((EditText) screen.findViewById(R.id.wifi_password)).setText("home-pass");
        screen.findViewById(R.id.next_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the camera reads the code on the phone's screen
        String[] lines = read(screen.findViewById(R.id.qrcode_image_view));
        assertEquals("HomeNet", lines[1]);
        StandInDevice camera = new StandInDevice("P2P-000003-ABCDE", "A1B2C3D4E5F6", "12345", false, System.currentTimeMillis());
        camera.serverUrl = server.url();
        camera.joinWifi(lines[1], lines[3], lines[0]);

        // the phone asks the match endpoint every 5 s
        Intent naming = null;
        for (int i = 0; i < 200 && naming == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
            naming = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(naming);
        assertEquals(ApSetNameActivity.class.getName(), naming.getComponent().getClassName());
        assertEquals("A1B2C3D4E5F6", naming.getStringExtra("device_uuid"));

        // the user names the camera; the server takes the name and the device list opens
        ApSetNameActivity name = Robolectric.buildActivity(ApSetNameActivity.class, naming).setup().get();
        ((EditText) name.findViewById(R.id.device_ap_add_set_device_name)).setText("Porch");
        name.findViewById(R.id.btn_add_finish).performClick();
        Intent list = null;
        for (int i = 0; i < 200 && list == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            list = shadowOf(name).getNextStartedActivity();
        }
        assertNotNull(list);
        assertEquals("com.tg.app.activity.device.DeviceListActivity", list.getComponent().getClassName());
        assertEquals(app.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batteryCameraReadsThePhonesCodeAndIsNamed() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        QrCodeGenerator.setEncoder(new ZxingQrCodeEncoder());

        Intent open = new Intent(app, AddFragmentTabActivity.class).putExtra("ext_add_device_type", AddFragmentTabActivity.ADD_TYPE_BATTERY);
        AddFragmentTabActivity screen = Robolectric.buildActivity(AddFragmentTabActivity.class, open).setup().get();
        for (int i = 0; i < 2 && screen.findViewById(R.id.edt_battery_config_wifi_ssid) == null; i++) {
            screen.findViewById(R.id.btn_battery_add_next).performClick(); // the guide's two steps
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) screen.findViewById(R.id.edt_battery_config_wifi_ssid)).setText("HomeNet");
        ((EditText) screen.findViewById(R.id.edt_battery_config_wifi_password)).setText("home-pass");
        screen.findViewById(R.id.btn_battery_add_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String[] lines = read(screen.findViewById(R.id.qrcode_image_view));
        assertEquals("HomeNet", lines[1]);
        screen.findViewById(R.id.btn_battery_add_next).performClick(); // the camera said it read it
        StandInDevice camera = new StandInDevice("P2P-000006-ABCDE", "BA77E4000006", "12345", false, System.currentTimeMillis());
        camera.serverUrl = server.url();
        camera.joinWifi(lines[1], lines[3], lines[0]);

        // the phone asks the match endpoint every 3 s, then names the camera
        EditText name = AddDeviceChooseTest.shown(screen, R.id.edt_battery_set_device_name, Duration.ofSeconds(1));
        name.setText("Porch");
        screen.findViewById(R.id.btn_battery_add_next).performClick();
        AddDeviceChooseTest.started(screen, com.tg.app.activity.device.DeviceListActivity.class, Duration.ofMillis(100));
        assertEquals("Porch", call("/app/device/list/detail", "{\"token\":\"" + com.brirolin.core.backend.service.http.HttpConfigurations.getInstance().getUserToken()
                + "\"}").getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("name"));
    }

    @Test
    public void batteryCameraAddedJustBeforeTheTimeoutIsNotReportedFailed() throws Exception {
        AddFragmentTabActivity screen = batteryCodeRead().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        app.sendBroadcast(new Intent("add_device").putExtra("ext_device_id", 7L)); // the camera is bound
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(screen.findViewById(R.id.back_to_home_button)); // the failure page
        AddDeviceChooseTest.shown(screen, R.id.edt_battery_set_device_name, Duration.ofSeconds(1));
    }

    @Test
    public void batteryAddLeftWhileCompletingClosesCleanly() throws Exception {
        ActivityController<AddFragmentTabActivity> screen = batteryCodeRead();
        StandInDevice camera = new StandInDevice("P2P-000006-ABCDE", "BA77E4000007", "12345", false, System.currentTimeMillis());
        camera.serverUrl = server.url();
        camera.joinWifi(code[1], code[3], code[0]);
        for (int i = 0; i < 8; i++) { // the phone asks the match endpoint every 3 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        screen.pause().stop().destroy(); // the user leaves before the naming step
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void batteryAddTurnedWhileWaitingGoesOn() throws Exception {
        ActivityController<AddFragmentTabActivity> screen = batteryCodeRead();
        screen.recreate(); // the phone is turned while it waits for the camera
        StandInDevice camera = new StandInDevice("P2P-000006-ABCDE", "BA77E4000008", "12345", false, System.currentTimeMillis());
        camera.serverUrl = server.url();
        camera.joinWifi(code[1], code[3], code[0]);
        AddDeviceChooseTest.shown(screen.get(), R.id.edt_battery_set_device_name, Duration.ofSeconds(1));
    }

    @Test
    public void namingScreenLeftWhileOfflineStopsAskingForNames() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        try (ServerSocket offline = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            AtomicInteger asked = new AtomicInteger();
            Thread answer = new Thread(() -> { // takes each request and hangs up, as with no way out
                while (true) {
                    try (Socket s = offline.accept()) { asked.incrementAndGet(); } catch (IOException e) { return; }
                }
            });
            answer.setDaemon(true);
            answer.start();
            ApiUrl.host = "http://127.0.0.1:" + offline.getLocalPort();
            RetrofitClient.reset();

            Intent naming = new Intent(app, ApSetNameActivity.class).putExtra("device_id", 5L).putExtra("device_uuid", "A1B2C3D4E5F6");
            ApSetNameActivity name = Robolectric.buildActivity(ApSetNameActivity.class, naming).setup().get();
            ((EditText) name.findViewById(R.id.device_ap_add_set_device_name)).setText("Porch");
            name.findViewById(R.id.btn_add_finish).performClick(); // the name isn't taken; the list opens
            AddDeviceChooseTest.started(name, com.tg.app.activity.device.DeviceListActivity.class, Duration.ofMillis(100));
            for (int i = 0; i < 3; i++) { // the query under way when the screen was left ends
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(300);
            }
            int before = asked.get();
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(300);
            }
            assertEquals(before, asked.get());
        }
    }

    private String[] code;

    /** The battery adding screen on its progress step, the camera having read the phone's code. */
    private ActivityController<AddFragmentTabActivity> batteryCodeRead() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        QrCodeGenerator.setEncoder(new ZxingQrCodeEncoder());
        Intent open = new Intent(app, AddFragmentTabActivity.class).putExtra("ext_add_device_type", AddFragmentTabActivity.ADD_TYPE_BATTERY);
        ActivityController<AddFragmentTabActivity> controller = Robolectric.buildActivity(AddFragmentTabActivity.class, open).setup();
        AddFragmentTabActivity screen = controller.get();
        for (int i = 0; i < 2 && screen.findViewById(R.id.edt_battery_config_wifi_ssid) == null; i++) {
            screen.findViewById(R.id.btn_battery_add_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) screen.findViewById(R.id.edt_battery_config_wifi_ssid)).setText("HomeNet");
        screen.findViewById(R.id.btn_battery_add_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        code = read(screen.findViewById(R.id.qrcode_image_view));
        screen.findViewById(R.id.btn_battery_add_next).performClick(); // the camera said it read the code
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The lines of the QR code the phone shows, as the camera reads them. The picture holds the
     * code alone (PURE_BARCODE): without that hint about one random code in a hundred isn't found.
     */
    static String[] read(ImageView view) throws Exception {
        Bitmap code = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText().split("\n");
    }
}
