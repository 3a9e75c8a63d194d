/*
 * Creates recognizer instances for QrCodeRecognizerProvider to hand out.
 */
package com.brirolin.module.qrcode.scan;

public interface QrCodeRecognizerFactory {
    BaseQrCodeRecognizer createRecognizer();
}
