/*
 * Writes recorded frames into an MP4 file through Mp4Core, keyed by the handle that begin returns
 * and stores in recordIndex; end closes that handle and sets it back to 0.
 */
package com.tg.data.media;

import com.brirolin.core.video.Mp4Core;
import com.tg.data.http.entity.AVFrames;

public class VideoFileBaseRecorder implements VideoFileRecorderListener {


    protected int fmt;
    protected long recordIndex;
    private String TAG = "VideoFileBaseRecorder";

    @Override
    public String getName() {
        return TAG;
    }


    @Override
    public void writeVideo(AVFrames frames) {
        // The frame timestamp is narrowed to int, and the flags are passed through unchanged.
        Mp4Core.writeVideo(recordIndex, frames.getData(), frames.getData().length, (int) frames.getTimestamp(), frames.getFlags());

    }

    @Override
    public int writeAudio(AVFrames avFrames) {
        return Mp4Core.writeAudioBytes(recordIndex, avFrames.getData(), avFrames.getTimestamp());
    }

    @Override
    public long begin(String path, int fmt) {
        recordIndex = Mp4Core.begin(path, fmt);
        return recordIndex;
    }

    @Override
    public void end() {
        Mp4Core.end(recordIndex);
        recordIndex = 0;
    }
}
