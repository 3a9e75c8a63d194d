/*
 * Callbacks for cloud video frames, audio frames, file start and file error.
 */
package com.tg.data.media;

import com.tg.data.http.entity.AVFrames;

public interface OnCloudDecodeListener {
    void onCloudDecodeVideoData(AVFrames avFrames);

    void onCloudDecodeAudioData(AVFrames avFrames);

    void onCloudDecodeFileStart();

    void onCloudDecodeFileError();
}
