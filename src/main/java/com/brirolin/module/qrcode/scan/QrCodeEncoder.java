/*
 * Turns a text into a QR code bitmap of the given pixel size.
 */
package com.brirolin.module.qrcode.scan;

import android.graphics.Bitmap;

public interface QrCodeEncoder {
    Bitmap encode(String content, int widthPix, int heightPix);
}
