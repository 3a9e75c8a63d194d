/*
 * Drives one back camera for code scanning. The preview starts once the camera is open and the
 * surface exists, whichever comes second, because startSpot and surfaceCreated both try to start
 * it. Frames come one at a time through one-shot callbacks, and the decoding flag keeps at most
 * one frame with the decoder. Decoding runs on a single worker thread, and each result is posted
 * back to the main looper, where onDecoded re-arms the camera for the next frame or ends the scan.
 */
package com.tg.app.qrcode;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Camera preview that looks for a code in the preview frames while spotting. startSpot opens the
 * camera and asks for frames, one at a time, until one decodes; the result goes to the delegate on
 * the main thread and spotting ends. stopSpot releases the camera; destroy also ends the decoder.
 */
public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onBrightnessChanged(boolean isDark);

        void onCameraError();
    }

    /**
     * Brings decoder results back to the main looper, so onDecoded and the delegate calls it makes
     * run there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so at most one processData call runs at a time.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private Delegate delegate;
    private Camera camera;
    private SurfaceHolder surface;
    /**
     * True from startSpot until a decoded text or stopSpot; frames and results that arrive while
     * it is false are dropped.
     */
    private boolean spotting;
    /**
     * Set while a frame is with the decoder, so no second frame is queued before the first one's
     * result is in.
     */
    private boolean decoding;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Decodes one frame of the camera's NV21 preview; null when it holds no code. */
    protected abstract String processData(byte[] data, int width, int height);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * When the camera is already open, this only re-arms the one-shot callback. Camera.open can
     * return null or throw; both cases report onCameraError and leave spotting set to true.
     */
    public void startSpot() {
        spotting = true;
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
            if (camera == null) {
                if (delegate != null) {
                    delegate.onCameraError();
                }
                return;
            }
            // Orientation is set before the preview starts. If the surface does not exist yet,
            // startPreview returns at once, and surfaceCreated starts the preview later.
            camera.setDisplayOrientation(displayOrientation());
            startPreview();
        }
        // The callback is one-shot: the camera delivers a single frame, and onDecoded re-arms it
        // after an empty result.
        camera.setOneShotPreviewCallback(this);
    }

    public void stopSpot() {
        // The callback is cleared before the preview stops, so no further frame arrives. A decode
        // already running still posts its result, and onDecoded drops it because spotting is
        // false.
        spotting = false;
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void destroy() {
        stopSpot();
        // With the delegate cleared, a result posted after this point is not delivered.
        delegate = null;
        decoder.shutdownNow();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // A frame is skipped when spotting has ended, a decode is pending or the buffer is
        // missing.
        if (!spotting || decoding || data == null) {
            return;
        }
        // The preview size is read from the delivering camera before the hand-off, so the worker
        // gets plain ints and never touches the Camera object.
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        decoding = true;
        decoder.execute(() -> {
            String result = processData(data, width, height);
            mainHandler.post(() -> onDecoded(result));
        });
    }

    /**
     * An empty or null result re-arms the one-shot callback for the next frame, as long as the
     * camera is open. A text result ends spotting before the delegate hears of it, so another scan
     * needs a new startSpot.
     */
    private void onDecoded(String result) {
        decoding = false;
        if (!spotting) {
            return;
        }
        if (result == null || result.isEmpty()) {
            if (camera != null) {
                camera.setOneShotPreviewCallback(this);
            }
            return;
        }
        spotting = false;
        if (delegate != null) {
            delegate.onScanQRCodeSuccess(result);
        }
    }

    /**
     * Needs both an open camera and a surface. A failure in setPreviewDisplay or startPreview
     * reaches the delegate as a camera error.
     */
    private void startPreview() {
        if (camera == null || surface == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surface);
            camera.startPreview();
        } catch (Exception e) {
            if (delegate != null) {
                delegate.onCameraError();
            }
        }
    }

    /** The turn that shows the back camera's picture upright on the current display. */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        // Adding 360 keeps the value non-negative before the modulo. Example: a sensor orientation
        // of 90 gives 90 in portrait (rotation 0), and (90 - 90 + 360) % 360 = 0 at ROTATION_90.
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open when the surface goes; a new surface restarts the preview through
        // surfaceCreated.
        surface = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
