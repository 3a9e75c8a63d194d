/*
 * Receives a camera's main video, sub video and audio frames.
 */
package com.tg.data.media;

import com.tg.data.http.entity.AVFrames;

public interface OnICameraAVListener {
    void receiveVideoData(AVFrames avFrames);

    void receiveSubVideoData(AVFrames avFrames);

    void receiveAudioData(AVFrames avFrames);
}
