/*
 * Holds one static factory; each getRecognizer call builds a new recognizer and fails with
 * NullPointerException until setFactory runs.
 */
package com.brirolin.module.qrcode.scan;

public class QrCodeRecognizerProvider {
    private static  QrCodeRecognizerFactory factory;

    public static void setFactory(QrCodeRecognizerFactory factory){
        QrCodeRecognizerProvider.factory = factory;
    }

    public static BaseQrCodeRecognizer getRecognizer(){
        return factory.createRecognizer();
    }
}
