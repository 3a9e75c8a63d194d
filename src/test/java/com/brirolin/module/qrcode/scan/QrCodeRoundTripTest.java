package com.brirolin.module.qrcode.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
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
        int size = 360;
        Bitmap image = QrCodeGenerator.createQrBitmap(payload, size, size);

        QrCodeRecognitionView view = new QrCodeRecognitionView(RuntimeEnvironment.getApplication());
        String[] scanned = new String[1];
        view.setOnQrCodeScanListener(data -> scanned[0] = data);
        view.startScan();

        // the camera delivers the picture as an NV21 frame: grey plane, then neutral colour
        byte[] frame = new byte[size * size * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int c = image.getPixel(x, y);
                frame[y * size + x] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
            }
        }
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size, size);
        camera.setParameters(parameters);
        ((ZXingView) view.getChildAt(0)).onPreviewFrame(frame, camera);

        for (int i = 0; i < 250 && scanned[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(payload, scanned[0]);
        view.release();
    }
}
