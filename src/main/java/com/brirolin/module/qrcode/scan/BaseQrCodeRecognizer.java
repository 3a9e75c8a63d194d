/*
 * Contract for a QR recognition backend: initRecognizer builds its view, getView returns it for
 * embedding, startScan and stopScan toggle detection, release frees it, and results go to the
 * listener.
 */
package com.brirolin.module.qrcode.scan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 二维码识别算法
 */
public abstract class BaseQrCodeRecognizer {
    protected OnQrCodeScanListener listener;

    public abstract void startScan();

    public abstract void initRecognizer(Context context, AttributeSet set);

    public abstract void release();

    public abstract void stopScan();

    public void setListener(OnQrCodeScanListener listener) {
        this.listener = listener;
    }

    public abstract View getView();
}
