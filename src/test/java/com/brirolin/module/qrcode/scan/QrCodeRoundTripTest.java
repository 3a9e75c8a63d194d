package com.brirolin.module.qrcode.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.tg.app.qrcode.ZXingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import app.util.idgen.IdGenerator;
import bindtoken.BindTokenHelper;

/**
 * The QR code the phone shows for the camera (bind token, Wi-Fi, user id) is read back by the
 * app's own scanner from a camera preview frame.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeRoundTripTest {

    @Test
    public void scannerReadsTheGeneratedBindCode() throws Exception {
        // wired as the app's start wires them
        QrCodeGenerator.setEncoder(new ZxingQrCodeEncoder());
        QrCodeRecognizerProvider.setFactory(new ZxingQrCodeRecognizerFactory());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        String payload = BindTokenHelper.buildResult("HomeNet", "secret", "10001", IdGenerator.next());

        QrCodeRecognitionView view = new QrCodeRecognitionView(RuntimeEnvironment.getApplication());
        String[] scanned = new String[1];
        view.setOnQrCodeScanListener(data -> scanned[0] = data);
        view.startScan();

        CameraFrames.show((ZXingView) view.getChildAt(0), payload);

        for (int i = 0; i < 250 && scanned[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(payload, scanned[0]);
        view.release();
    }
}
