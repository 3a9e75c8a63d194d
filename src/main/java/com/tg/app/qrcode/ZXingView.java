/*
 * Decodes preview frames for QRCodeView with one MultiFormatReader, whose hints are set once in
 * the constructor. Each call wraps the whole frame in a luminance source and binarizes it. It
 * returns the decoded text, or null when ZXing finds no code.
 */
package com.tg.app.qrcode;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The camera scanner that reads QR codes with ZXing.
 */
public class ZXingView extends QRCodeView {

    private final MultiFormatReader reader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The hints limit the reader to QR codes, read their text as UTF-8 and let it try harder
        // on each frame.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    protected String processData(byte[] data, int width, int height) {
        // The Y plane of an NV21 frame is the grey picture ZXing reads.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            // decodeWithState reuses the hints given to setHints, so they are not rebuilt for each
            // frame.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // reset runs on both success and failure, so no reader state carries over to the next
            // frame.
            reader.reset();
        }
    }
}
