package com.tg.app.activity.device.ui.cameraview;

/**
 * Callbacks from the playback view's time ruler: the time it settled on (and whether it was set
 * automatically), the time shown while it is dragged, and close.
 */
public interface CameraCallback {
    public void onStateChanged(int secondOfDay, boolean auto);
    public void onMessage(String message);
    public void onClose();
}
