package com.tg.data.media.mp4;

/**
 * Controls of a local MP4 player.
 */
public interface Mp4PlayerListener {
    void play();

    void pause();

    void release();

    void seekTo(int positionMs);

    long getDuration();

    long getCurrentPosition();
}
