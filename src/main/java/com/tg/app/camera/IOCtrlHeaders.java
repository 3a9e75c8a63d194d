/*
 * Builds the 8-byte control header: type little-endian in bytes 0-3, payload size in bytes 4-7.
 */
package com.tg.app.camera;

import com.tg.appcommon.android.ByteUtils;

public class IOCtrlHeaders {
    public static byte[] buildHeader8(int type, int size) {
        byte[] bytes = new byte[8];
        byte[] type_bytes = ByteUtils.intToBytesLE(type);
        byte[] size_bytes = ByteUtils.intToBytesLE(size);
        System.arraycopy(type_bytes, 0, bytes, 0, 4);
        System.arraycopy(size_bytes, 0, bytes, 4, 4);
        return bytes;
    }
}
