/*
 * Static helpers that build small byte payloads from ints, each written with
 * ByteUtils.intToBytesLE into a newly allocated array. Callers get a 4-, 8- or 16-byte array ready
 * to send.
 */
package com.tg.app.camera;

import com.tg.appcommon.android.ByteUtils;

public final class ByteBuilder {
    /**
     * Returns four bytes encoding 0.
     */
    public static byte[] zeroInt4Bytes() {
        byte[] param = new byte[4];
        byte[] channelBytes = ByteUtils.intToBytesLE(0);
        System.arraycopy(channelBytes, 0, param, 0, 4);
        return param;
    }

    /**
     * Eight bytes: first then second, each little-endian.
     */
    public static byte[] packTwoInts(int first, int second) {
        byte[] param = new byte[8];
        byte[] firstBytes = ByteUtils.intToBytesLE(first);
        byte[] secondBytes = ByteUtils.intToBytesLE(second);
        System.arraycopy(firstBytes, 0, param, 0, 4);
        System.arraycopy(secondBytes, 0, param, 4, 4);
        return param;
    }

    /**
     * Four bytes holding value little-endian, so 1 becomes 01 00 00 00 and -1 becomes FF FF FF FF.
     */
    public static byte[] packInt(int value) {
        byte[] param = new byte[4];
        byte[] valueBytes = ByteUtils.intToBytesLE(value);
        System.arraycopy(valueBytes, 0, param, 0, 4);
        return param;
    }

    /**
     * Returns 16 bytes with bytes 0-3 left zero. first, second and third follow as little-endian at
     * offsets 4, 8 and 12.
     */
    public static byte[] packThreeInts(int first, int second, int third) {
        // The 16-byte result matches the size of the video and audio frame headers parsed in
        // P2pCamera.
        byte[] param = new byte[16];
        byte[] firstBytes = ByteUtils.intToBytesLE(first);
        byte[] secondBytes = ByteUtils.intToBytesLE(second);
        byte[] thirdBytes = ByteUtils.intToBytesLE(third);
        System.arraycopy(firstBytes, 0, param,  4, 4);
        System.arraycopy(secondBytes, 0, param,  8, 4);
        System.arraycopy(thirdBytes, 0, param, 12, 4);
        return param;
    }
}
