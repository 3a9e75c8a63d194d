/*
 * Callbacks for a screen recording's start, end and duration updates.
 */
package com.tg.data.media;

public interface OnScreencapListener {
    void recordStart(boolean started);

    void recordEnd(boolean success);

    void recordingUpdate(long duration);
}
