/*
 * Checks that the label scan screen reads a QR code from one camera frame and returns its text.
 * The test registers the ZXing encoder and recognizer, adds a back camera and grants camera
 * permission. It then opens QrcodeScanActivity and feeds its ZXingView a preview frame drawn by
 * CameraFrames from a QR bitmap of the label. It passes when the screen finishes with RESULT_OK
 * and the exact label in EXTRA_QR_CODE_CONTENT.
 */
package com.brirolin.module.qrcode.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tg.app.qrcode.ZXingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * Scanning the QR code on the device's label: the scan screen reads the code from a camera frame
 * with ZXing and hands the text back to the screen that opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceScanTest {

    @Test
    public void scanScreenReturnsTheCodeOnTheLabel() throws Exception {
        // wired as the app's start wires them
        QrCodeGenerator.setEncoder(new ZxingQrCodeEncoder());
        // Both registrations come before the activity is set up and before the frame is drawn,
        // since CameraFrames builds the bitmap through QrCodeGenerator.
        QrCodeRecognizerProvider.setFactory(new ZxingQrCodeRecognizerFactory());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as back-facing so that the no-argument Camera.open() used by
        // CameraFrames has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        QrcodeScanActivity scan = Robolectric.buildActivity(QrcodeScanActivity.class).setup().get();
        // The view is found by walking the decor view, so no view id is needed.
        ZXingView scanner = find(scan.getWindow().getDecorView());

        String label = "A1B2C3D4E5F6";
        CameraFrames.show(scanner, label);

        // Polls up to 250 times, 20 ms apart (about 5 s), and idles the main looper each round so
        // that work posted to the main thread runs. The loop stops as soon as finish() has been
        // called.
        for (int i = 0; i < 250 && !scan.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(label, shadowOf(scan).getResultIntent().getStringExtra(QrCodeScanConstants.EXTRA_QR_CODE_CONTENT));
    }

    /**
     * Depth-first search in child order that returns the first ZXingView found, or null when the
     * tree holds none.
     */
    private static ZXingView find(View view) {
        if (view instanceof ZXingView) return (ZXingView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ZXingView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
