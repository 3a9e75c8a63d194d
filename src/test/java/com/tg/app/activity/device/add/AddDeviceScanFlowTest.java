package com.tg.app.activity.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brirolin.module.core.wifi.scan.AccessPointScanImpl;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.brirolin.module.qrcode.scan.QrCodeScanConstants;
import com.brirolin.module.qrcode.scan.QrcodeScanActivity;
import com.tg.app.R;
import com.tg.login.LoginTestBase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Adding by scanning the code on a 4G camera: the scan screen's uuid goes to the progress step,
 * which asks the server for the device type and binds the camera; the naming step follows.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceScanFlowTest extends LoginTestBase {

    @Test
    public void scanned4gCameraIsBoundAndNamed() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        WifiScanHolder.setInstance(new AccessPointScanImpl()); // as the app's start does
        call("/stand-in/device/made", "{\"uuid\":\"A1B2C3D4E5F6\",\"device_type\":\"sim_camera\"}");

        ActivityController<ScanQrcodeActivity> controller = Robolectric.buildActivity(ScanQrcodeActivity.class).setup();
        ScanQrcodeActivity scan = controller.get();
        Intent scanner = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(QrcodeScanActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra(QrCodeScanConstants.EXTRA_QR_CODE_CONTENT, "A1B2C3D4E5F6"));

        // the progress step binds every 10 s until the server answers
        EditText name = null;
        for (int i = 0; i < 100 && name == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
            name = scan.findViewById(R.id.edt_set_device_name);
        }
        assertNotNull(name);
    }

    @Test
    public void codeOfNoKnownDeviceOpensTheScanFailedScreen() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        WifiScanHolder.setInstance(new AccessPointScanImpl());

        ScanQrcodeActivity scan = Robolectric.buildActivity(ScanQrcodeActivity.class).setup().get();
        Intent scanner = shadowOf(scan).getNextStartedActivityForResult().intent;
        // the scanner is in the started list too; take it off so the loop below waits for what
        // follows the answer (if the answer came late, the loop took the scanner at once)
        assertEquals(QrcodeScanActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra(QrCodeScanConstants.EXTRA_QR_CODE_CONTENT, "ZZZZZZZZZZZZ"));

        // the server knows no device by that uuid (400), so the app says the scan found nothing
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            next = shadowOf(scan).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(DisScanDeviceActivity.class.getName(), next.getComponent().getClassName());
    }
}
