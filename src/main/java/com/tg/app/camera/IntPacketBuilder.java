/*
 * Packs one or two ints into a fixed 8-byte buffer through ByteUtils.intToBytesLE.
 */
package com.tg.app.camera;

import com.tg.appcommon.android.ByteUtils;

public final class IntPacketBuilder {
    public static byte[] buildSinglePacket(int value) {
        // Bytes 4 to 7 stay zero, so a single value still gives an 8-byte packet.
        byte[] buffer = new byte[8];
        byte[] converted = ByteUtils.intToBytesLE(value);
        System.arraycopy(converted, 0, buffer, 0, INT_BYTES);
        return buffer;
    }

    public static byte[] buildPairPacket(int first, int second) {
        byte[] buffer = new byte[8];
        byte[] firstBytes = ByteUtils.intToBytesLE(first);
        byte[] secondBytes = ByteUtils.intToBytesLE(second);
        System.arraycopy(firstBytes, 0, buffer, 0, INT_BYTES);
        // The second value fills bytes 4 to 7, right after the first.
        System.arraycopy(secondBytes, 0, buffer, INT_BYTES, INT_BYTES);
        return buffer;
    }

    private static final int INT_BYTES = 4;
}
