/*
 * Callbacks a playback presenter uses to report position, failures with a retry count, loading
 * state, and decoded frames.
 */
package com.tg.app.playback;

import com.tg.data.http.entity.AVFrames;

public interface PlaybackListener {
    void onPositionChanged(long position);

    void onPlayFailed(long seconds, int errorCount);

    void onLoadingChanged(boolean loading);

    void onVideoFrame(AVFrames avFrames);

    void onAudioFrame(AVFrames avFrames);


}
