/*
 * Java front end to the native library "mp4core", which is loaded once when the class initialises.
 * begin, scaleBegin and decodeVideoStart each return a long handle, and the write, decode and end
 * methods take that handle as nativeContext. The two byte-array audio helpers turn raw
 * little-endian PCM bytes into 16-bit samples before handing them to the native audio writers.
 */
package com.brirolin.core.video;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Mp4Core {

    static {
        // Runs before any native method can be called; if the library cannot be found, class
        // initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("mp4core");
    }

    public final static int CODE_1 = 1;
    public final static int CODE_2 = 2;
    public final static int CODE_10 = 10;
    public final static int CODE_11 = 11;
    public final static int CODE_12 = 12;
    public final static int CODE_13 = 13;
    public final static int CODE_52 = 52;
    public final static int CODE_59 = 59;


    public static native void init();

    public static native long begin(String filePath, int type);

    public static native int writeVideo(final long nativeContext, final byte[] bytes, final int length, final long pts, final int h265);

    private static native int writeAudio(final long nativeContext, final short[] data, final int length, final long pts);

    public static native void end(final long nativeContext);

    public static native long scaleBegin(String filePath, int width, int height);

    public static native int scaleWriteVideo(final long nativeContext, final YuvPic yuvPic, final long pts);

    public static native int scaleWriteAudio(final long nativeContext, final short[] data, final int length, final long pts);

    public static native void scaleEnd(final long nativeContext);

    public static native long decodeVideoStart(int type);

    public static native YuvPic decodeVideo(final long nativeContext, final byte[] bytes, int len);

    public static native void decodeVideoEnd(final long nativeContext);

    public static int writeAudioBytes(final long nativeContext, final byte[] data, final long pts) {
        // Two bytes make one sample, so an odd trailing byte is dropped: 5 bytes give 2 samples
        // taken from bytes 0 to 3.
        final int count = data.length / 2;
        short[] audioData = new short[count];
        // Little-endian pairs mean bytes 0x01, 0x02 become the sample 0x0201 (513).
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(audioData);
        return writeAudio(nativeContext, audioData, audioData.length, pts);
    }

    public static int scaleWriteAudioBytes(final long nativeContext, final byte[] data, final long pts) {
        // Same conversion as writeAudioBytes, but the samples go to the scaling writer instead.
        final int count = data.length / 2;
        short[] audioData = new short[count];
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(audioData);
        return scaleWriteAudio(nativeContext, audioData, audioData.length, pts);
    }


}
