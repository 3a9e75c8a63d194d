package com.brirolin.module.qrcode.scan;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class ZxingQrCodeEncoder implements QrCodeEncoder{
    /**
     * Generate QR code image
     * @param width
     * @param height
     */
    @Override
    public Bitmap encode(String content,int width, int height){
        QRCodeWriter writer = new QRCodeWriter();
        // The margin of "1" keeps a one-module quiet zone around the code.
        Map<EncodeHintType, String> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET,
                "utf-8");// Set the encoding format of the content text
        // 设置外边距
        hints.put(EncodeHintType.MARGIN, "1");
        try {
            // The parameter is the content string; the parameter is the QR type,
            // The parameter is the width of the picture; the parameter is the height of the picture; set other parameters
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, width,
                    height, hints);
            // One int per pixel in row-major order. For example, at 200x200 there are 40000
            // entries and (x=3, y=2) is index 2*200+3 = 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Set modules become 0 (black) and unset ones -1 (0xFFFFFFFF, white).
                        // RGB_565 drops the alpha channel.
                        pixels[y * width + x] = 0;
                    } else {
                        pixels[y * width + x] = -1;
                    }
                }
            }
            return Bitmap.createBitmap(pixels, 0, width, width, height,
                    Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            e.printStackTrace();
            // Returns null when the content can't be encoded, so callers must handle null.
            return null;
        }
    }
}
