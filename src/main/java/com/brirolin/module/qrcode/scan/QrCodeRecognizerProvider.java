package com.brirolin.module.qrcode.scan;

public class QrCodeRecognizerProvider {
    /**
     * Must be set through setFactory before getRecognizer is called, because getRecognizer
     * dereferences it.
     */
    private static  QrCodeRecognizerFactory factory;

    public static void setFactory(QrCodeRecognizerFactory _factory){
        factory = _factory;
    }

    public static BaseQrCodeRecognizer getRecognizer(){
        return factory.createRecognizer();
    }
}
