/*
 * Extends the scale recorder for streams of JPEG frames. begin opens the output with create and
 * also opens a MjpegJid handle. writeVideo decompresses each frame to a YuvPic, tags it with the
 * recording format and passes it to scaleWriteVideo. Audio goes straight to scaleWriteAudio. end
 * frees the handle before running the parent's end.
 */
package com.tg.data.media;

import com.brirolin.core.video.YuvPic;
import com.brirolin.core.video.mjpeg.MjpegJid;
import com.tg.data.http.entity.AVFrames;

/**
 * Scaled recording of MJPEG/JPEG frames: each frame is decompressed to YUV with MjpegJid and
 * written through the scale writer, so no MediaCodec decoder is involved.
 */
public class VideoFileScaleJpgRecorder extends VideoFileScaleRecorder {
    private static final String TAG = "VideoFileScaleJpgRecorder";
    private long mjpegHandle;

    @Override
    public long begin(String filePath, int fmt) {
        this.fmt = fmt;
        recordIndex = create(filePath);
        mjpegHandle = MjpegJid.create();
        return recordIndex;
    }

    @Override
    public void writeVideo(AVFrames avFrames) {
        // A zero handle (before begin, after end, or when create returned 0) drops the frame.
        if (mjpegHandle == 0) {
            return;
        }
        YuvPic pic = MjpegJid.decompressToYuv(mjpegHandle, avFrames.getFlags(), avFrames.getData(), avFrames.getData().length);
        if (pic != null) {
            // Tags the picture with the format given to begin, so the scale writer sees it.
            pic.fmt = fmt;
            scaleWriteVideo(pic, avFrames.getTimestamp());
        }
    }

    @Override
    public int writeAudio(AVFrames avFrames) {
        if (mjpegHandle == 0) {
            // Audio is refused with -1 while no decompressor handle exists, so audio and video
            // stop together.
            return -1;
        }
        return scaleWriteAudio(avFrames.getData(), avFrames.getTimestamp());
    }

    @Override
    public void end() {
        if (mjpegHandle != 0) {
            // Freed before super.end and then zeroed, so a second end does not destroy the handle
            // again.
            MjpegJid.destroy(mjpegHandle);
            mjpegHandle = 0;
        }
        super.end();
    }

    @Override
    public String getName() {
        return TAG;
    }
}
