package com.appbase.custom.base;

/**
 * Layouts of the stored media files.
 */
public class InfoHelper {

    /**
     * The 16-byte header in front of each frame of a cloud recording: sub type and media type,
     * key-frame flag, payload length, timestamp and encryption type (1 = DES).
     */
    public static class McFrameHeader {
        public int mediaType;
        public int keyFrame;
        public int length;
        public int timestamp;
        public int encodeType;
    }
}
