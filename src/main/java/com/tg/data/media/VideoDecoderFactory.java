package com.tg.data.media;

/**
 * Picks the decoder for a stream by its codec id: MJPEG and JPEG frames (79, 10, and 12 as the
 * relay and cloud files name MJPEG) are drawn as bitmaps, everything else goes to MediaCodec.
 */
public class VideoDecoderFactory {

    public static VideoDecoder create(int codecId) {
        if (codecId == 79 || codecId == 10 || codecId == 12) {
            return new MjpegVideoDecoder();
        }
        return new DefaultVideoDecoder();
    }
}
