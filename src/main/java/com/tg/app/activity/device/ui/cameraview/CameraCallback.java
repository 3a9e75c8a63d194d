package com.tg.app.activity.device.ui.cameraview;

/**
 * Callbacks from a camera view: per-chennel state changes, text messages and close.
 */
public interface CameraCallback {
    public void onStateChanged(int chennel, boolean enable);
    public void onMessage(String message);
    public void onClose();
}
