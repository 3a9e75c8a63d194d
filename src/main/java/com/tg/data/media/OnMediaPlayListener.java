/*
 * Callbacks for play state, live and cloud timestamp updates, and the first timestamp.
 */
package com.tg.data.media;

public interface OnMediaPlayListener {
    void onMediaPlayChanged(boolean isPlaying);

    void onMediaPlayUpdated(long timestamp);

    void onMediaCloudPlayUpdated(long timestamp);

    void onMediaPlayFirstTimestamp(long timestamp);
}
