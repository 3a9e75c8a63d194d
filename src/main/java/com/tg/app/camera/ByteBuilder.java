package com.tg.app.camera;

import com.tg.appcommon.android.ByteUtils;

public final class ByteBuilder {
    /**
     * Four zero bytes, the same as packInt(0).
     */
    public static byte[] zeroInt4Bytes() {
        byte[] param = new byte[4];
        byte[] channelBytes = ByteUtils.intToBytesLE(0);
        System.arraycopy(channelBytes, 0, param, 0, 4);
        return param;
    }

    /**
     * Eight bytes: i1 then i2, each little-endian.
     */
    public static byte[] packTwoInts(int i1, int i2) {
        byte[] param = new byte[8];
        byte[] i1Bytes = ByteUtils.intToBytesLE(i1);
        byte[] i2Bytes = ByteUtils.intToBytesLE(i2);
        System.arraycopy(i1Bytes, 0, param, 0, 4);
        System.arraycopy(i2Bytes, 0, param, 4, 4);
        return param;
    }

    public static byte[] packInt(int value) {
        byte[] param = new byte[4];
        byte[] valueBytes = ByteUtils.intToBytesLE(value);
        System.arraycopy(valueBytes, 0, param, 0, 4);
        return param;
    }

    /**
     * Returns 16 bytes with bytes 0-3 left zero. i1, i2 and i3 follow as little-endian at offsets
     * 4, 8 and 12.
     */
    public static byte[] packThreeInts(int i1, int i2, int i3) {
        byte[] param = new byte[16];
        byte[] i1Bytes = ByteUtils.intToBytesLE(i1);
        byte[] i2Bytes = ByteUtils.intToBytesLE(i2);
        byte[] i3Bytes = ByteUtils.intToBytesLE(i3);
        System.arraycopy(i1Bytes, 0, param,  4, 4);
        System.arraycopy(i2Bytes, 0, param,  8, 4);
        System.arraycopy(i3Bytes, 0, param, 12, 4);
        return param;
    }
}
