/*
 * Adapts a ZXingView to the recognizer contract. initRecognizer must run first, because it creates
 * the view that every other method uses. Its delegate logs each decoded result and passes it to
 * the listener stored by setListener. Brightness changes and camera errors have empty handlers.
 */
package com.brirolin.module.qrcode.scan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tg.app.qrcode.QRCodeView;
import com.tg.app.qrcode.ZXingView;
import com.tg.appcommon.android.TgLogger;

public class ZxingQrCodeRecognizer extends BaseQrCodeRecognizer {
    private ZXingView zxingView;

    private static final String LOG_TAG = "QrCodeRecognitionImpl_Oversea";

    /**
     * The overridden setListener stores the listener here rather than in the inherited field, and
     * the delegate reads only this field.
     */
    private OnQrCodeScanListener scanListener;

    @Override
    public void startScan() {
        // Calls stopSpot before startSpot on every start, so repeated calls from onStart and
        // onResume each begin after a stop.
        zxingView.stopSpot();
        zxingView.startSpot();
    }

    @Override
    public void initRecognizer(Context context, AttributeSet set) {
        TgLogger.infoWithProcess(LOG_TAG, "[onCreateView] ");
        // The AttributeSet from the hosting view is passed to ZXingView, so attributes declared on
        // that view in XML reach the scanner.
        zxingView = new ZXingView(context, set);
        zxingView.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onBrightnessChanged(boolean isDark) {

            }

            @Override
            public void onScanQRCodeSuccess(String result) {
                TgLogger.infoWithProcess(LOG_TAG, "[onScanQRCodeSuccess] " + result);
                if (scanListener != null) {
                    scanListener.onSuccess(result);
                }
            }

            @Override
            public void onCameraError() {

            }
        });
    }

    @Override
    public void release() {
        zxingView.destroy();
    }

    @Override
    public void stopScan() {
        zxingView.stopSpot();
    }

    @Override
    public void setListener(OnQrCodeScanListener listener) {
        this.scanListener = listener;
    }

    @Override
    public View getView() {
        return zxingView;
    }
}
