/*
 * Embeds a pluggable recognizer in a FrameLayout and passes its decoded text to one listener.
 * Every constructor asks QrCodeRecognizerProvider for a recognizer, lets it build its view from
 * the same AttributeSet, and adds that view so it fills this layout. startScan, stopScan and
 * release are passed straight to the recognizer.
 */
package com.brirolin.module.qrcode.scan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class QrCodeRecognitionView extends FrameLayout {

    private BaseQrCodeRecognizer recognizer;

    private OnQrCodeScanListener listener;

    private void notifyScanSuccess(String data) {
        if (listener != null) {
            listener.onSuccess(data);
        }
    }

    /**
     * The provider's factory must be set before any instance is built, since getRecognizer calls
     * the factory directly.
     */
    private void initRecognizer(Context context, AttributeSet set) {
        recognizer = QrCodeRecognizerProvider.getRecognizer();
        recognizer.initRecognizer(context, set);
        // Routing results through notifyScanSuccess lets setOnQrCodeScanListener be called or
        // changed after construction; a result that arrives with no listener set is dropped.
        recognizer.setListener(this::notifyScanSuccess);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(recognizer.getView(), params);
    }

    public QrCodeRecognitionView(@NonNull Context context) {
        super(context);
        initRecognizer(context, null);
    }

    public QrCodeRecognitionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initRecognizer(context, attrs);
    }

    public QrCodeRecognitionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRecognizer(context, attrs);
    }

    public void setOnQrCodeScanListener(OnQrCodeScanListener listener) {
        this.listener = listener;
    }

    public void startScan() {
        recognizer.startScan();
    }

    public void stopScan() {
        recognizer.stopScan();
    }

    public void release() {
        recognizer.release();
    }
}
