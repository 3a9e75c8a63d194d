/*
 * Supplies a new ZXing-based recognizer on every createRecognizer call.
 */
package com.brirolin.module.qrcode.scan;

public class ZxingQrCodeRecognizerFactory implements QrCodeRecognizerFactory {
    @Override
    public BaseQrCodeRecognizer createRecognizer() {
        return new ZxingQrCodeRecognizer();
    }
}
