/*
 * Records frames through Mp4Writer's handle-based calls. begin opens the file and keeps both the
 * returned handle and the video format. Each video or audio frame is then written against that
 * handle, and end closes the file and clears the handle, so begin must run before any write.
 */
package com.tg.data.media;

import com.melvania.mp4.Mp4Writer;
import com.tg.data.http.entity.AVFrames;

/**
 * Records through Mp4Writer: frames are written as they arrive, audio as track type 2 (G711A).
 */
public class VideoFileMp4WriterRecorder implements VideoFileRecorderListener {
    private static final String TAG = "VideoFileMp4WriterRecorder";
    private static final int TYPE_AUDIO_G711A = 2;

    private int fmt;
    private long recordIndex;

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void writeVideo(AVFrames frames) {
        // The timestamp is narrowed to an int, and a frame counts as a key frame only when its
        // flags equal 1.
        Mp4Writer.write(recordIndex, fmt, frames.getData(), frames.getData().length, (int) frames.getTimestamp(), frames.getFlags() == 1);
    }

    @Override
    public int writeAudio(AVFrames frames) {
        Mp4Writer.write(recordIndex, TYPE_AUDIO_G711A, frames.getData(), frames.getData().length, (int) frames.getTimestamp(), false);
        // Returns 0 whatever Mp4Writer.write does.
        return 0;
    }

    @Override
    public long begin(String path, int fmt) {
        this.fmt = fmt;
        recordIndex = Mp4Writer.begin(path);
        return recordIndex;
    }

    @Override
    public void end() {
        Mp4Writer.end(recordIndex);
        // Cleared so that later writes do not use the closed handle.
        recordIndex = 0;
    }
}
