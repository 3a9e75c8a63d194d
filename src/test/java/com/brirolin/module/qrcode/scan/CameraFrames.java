package com.brirolin.module.qrcode.scan;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import com.tg.app.qrcode.ZXingView;

/**
 * The phone's camera for the scanner tests: it shows the scanner a picture of a QR code.
 */
public final class CameraFrames {

    private CameraFrames() {
    }

    /** Hands the scanner a preview frame of this code, in NV21: grey plane, then neutral colour. */
    public static void show(ZXingView scanner, String code) {
        int size = 360;
        Bitmap image = QrCodeGenerator.createQrBitmap(code, size, size);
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
        scanner.onPreviewFrame(frame, camera);
    }
}
