/*
 * Static entry for QR bitmap creation, delegating to whichever encoder was last installed with
 * setEncoder.
 */
package com.brirolin.module.qrcode.scan;

import android.graphics.Bitmap;

public class QrCodeGenerator {
    private static QrCodeEncoder encoder;

    public static void setEncoder(QrCodeEncoder encoder){
        QrCodeGenerator.encoder = encoder;
    }

    public static Bitmap createQrBitmap(String content, int widthPix, int heightPix){
        // Throws NullPointerException if setEncoder was never called.
        return encoder.encode(content,widthPix,heightPix);
    }
}
