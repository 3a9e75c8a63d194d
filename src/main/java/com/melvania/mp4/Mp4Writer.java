/*
 * Declares constants for track, frame and NAL types and for error codes, plus static native
 * methods for writing and reading MP4 files. begin and readBegin return a long that the later
 * write, end, readData, seekKeyFrame and readEnd calls take back as fd.
 */
package com.melvania.mp4;

public class Mp4Writer {
    public static final int TRACK_TYPE_52 = 52;
    static final public int ERROR_OPEN_FAILED = -1104;
    static final public int FRAME_TYPE_KEY = 2;
    static final public int TRACK_TYPE_12 = 12;
    static final public int NAL_TYPE_SPS = 13;
    static final public int NAL_TYPE_PPS = 10;
    static final public int ERROR_WRITE_FAILED = -1105;
    static final public int FRAME_TYPE_DELTA = 1;
    static final public int TRACK_AUDIO = 11;
    static final public int FRAME_TYPE_59 = 59;

    static {
        // Runs once when the class is initialized, so the native methods are linked before any
        // first call; if the library cannot be loaded, class initialization fails.
        System.loadLibrary("BriroLinMp4");
    }

    static public native long begin(String  mp4file);
    static public native int setAudioConfig(int type, int sampleRate, int channels, long aac_profile);
    static public native void write(long fd, int type, byte[] data, int offset, int size, boolean need_retry);
    static public native void end(long fd);
    static public native int getWidth();
    static public native int getHeight();

    static public native long readBegin(String mp4file);

    static public native int readData(long fd, int[] type, byte[] data, int[] size, int[] timestamp, int[] is_key_frame);

    static public native void readEnd(long fd);

    static public native int seekKeyFrame(long fd, int timestamp);

    static public native void praseSps(int type, byte[] data, int size);
}
