package com.tg.data.media;

import com.tg.data.http.entity.AVFrames;

/**
 * One way of writing a recording: VideoFileRecorder picks one in init and forwards frames to it.
 */
public interface VideoFileRecorderListener {
    String getName();

    void writeVideo(AVFrames frames);

    int writeAudio(AVFrames frames);

    /**
     * Returns the handle of the opened file, 0 when it could not be opened.
     */
    long begin(String path, int fmt);

    void end();
}
