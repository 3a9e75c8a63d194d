/*
 * One callback that passes a playback timestamp to its listener.
 */
package com.tg.data.media;

public interface OnICameraPlaybackListener {
    void receivePlaybackNext(long timestamp);
}
