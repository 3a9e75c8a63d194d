/*
 * Fits JPEG samples into ExoPlayer's SimpleDecoder without decoding them. decode copies each input
 * sample into a new heap buffer and attaches it as the output buffer's supplementalData, together
 * with the input's timestamp and the current output mode. SimpleDecoder calls decode on its own
 * thread and hands out the filled output buffers. Used output buffers go back to the pool through
 * releaseOutputBuffer.
 */
package com.tg.data.media.mjpeg;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.decoder.DecoderException;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.decoder.SimpleDecoder;
import com.google.android.exoplayer2.video.VideoDecoderInputBuffer;
import com.google.android.exoplayer2.video.VideoDecoderOutputBuffer;

import java.nio.ByteBuffer;

/**
 * Decoder of MJPEG samples for MjpegVideoRenderer: each sample is one JPEG picture, handed on
 * whole in the output buffer's supplementalData, which the renderer decodes and draws.
 */
public class MjpegDecoder extends SimpleDecoder<VideoDecoderInputBuffer, VideoDecoderOutputBuffer, DecoderException> {
    /**
     * Starts as VIDEO_OUTPUT_MODE_NONE until setOutputMode is called; each output buffer takes the
     * value current at its init.
     */
    private int outputMode = C.VIDEO_OUTPUT_MODE_NONE;

    public MjpegDecoder(VideoDecoderInputBuffer[] inputBuffers, VideoDecoderOutputBuffer[] outputBuffers) {
        super(inputBuffers, outputBuffers);
    }

    public void setOutputMode(int outputMode) {
        this.outputMode = outputMode;
    }

    @Override
    public String getName() {
        return "MjpegDecoder";
    }

    @Override
    protected VideoDecoderInputBuffer createInputBuffer() {
        // In DIRECT replacement mode, ExoPlayer allocates a direct ByteBuffer when a sample
        // outgrows the input buffer.
        return new VideoDecoderInputBuffer(DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_DIRECT);
    }

    @Override
    protected VideoDecoderOutputBuffer createOutputBuffer() {
        // A finished output buffer returns to this decoder's pool through releaseOutputBuffer.
        return new VideoDecoderOutputBuffer(this::releaseOutputBuffer);
    }

    @Override
    protected DecoderException createUnexpectedDecodeException(Throwable error) {
        return new DecoderException("Unexpected MJPEG decode error", error);
    }

    @Override
    protected DecoderException decode(VideoDecoderInputBuffer inputBuffer, VideoDecoderOutputBuffer outputBuffer, boolean reset) {
        ByteBuffer data = inputBuffer.data;
        // A new buffer is made for every sample because the input buffer is reused after decode
        // returns; a null input yields an empty buffer.
        ByteBuffer jpeg = ByteBuffer.allocate(data == null ? 0 : data.remaining());
        if (data != null) {
            // Copying from duplicate() leaves the input buffer's position unchanged, and flip
            // makes jpeg readable from 0 to its length.
            jpeg.put(data.duplicate());
            jpeg.flip();
        }
        // init gets null, and the copied JPEG is attached on the next line just as it is.
        outputBuffer.init(inputBuffer.timeUs, outputMode, null);
        outputBuffer.supplementalData = jpeg;
        // Returning null tells SimpleDecoder that decoding succeeded; this method has no error
        // path.
        return null;
    }
}
