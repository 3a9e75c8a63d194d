/*
 * Lets a host receive pause changes and a finish call from playback.
 */
package com.tg.app.activity.device.ui.cameraview;

public interface PlayBackControl {
    void setPaused(boolean isPaused);

    void onFinish();
}
