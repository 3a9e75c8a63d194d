package com.tg.data.http.entity;

import com.tg.appcommon.android.ByteUtils;

/**
 * The 884 request that sets one on-screen-display item. The item is written in the layout the
 * 887 reply uses for its items: short itemId, short flags, int type, an 8-byte position block
 * (x, y, alignment and 3 reserved bytes with flags 1, else int pos and 4 zero bytes), int len and
 * len bytes of text data, all little-endian.
 */
public class SetOsdReqBean {

    public static byte[] parseContent(OsdItem item) {
        int len = item.data == null ? 0 : item.data.length;
        byte[] buf = new byte[20 + len];
        System.arraycopy(ByteUtils.shortToBytesLE(item.itemId), 0, buf, 0, 2);
        System.arraycopy(ByteUtils.shortToBytesLE(item.flags), 0, buf, 2, 2);
        System.arraycopy(ByteUtils.intToBytesLE(item.type), 0, buf, 4, 4);
        if (item.flags == 1) {
            System.arraycopy(ByteUtils.shortToBytesLE(item.x), 0, buf, 8, 2);
            System.arraycopy(ByteUtils.shortToBytesLE(item.y), 0, buf, 10, 2);
            buf[12] = item.alignment;
            if (item.reserved != null) {
                System.arraycopy(item.reserved, 0, buf, 13, Math.min(3, item.reserved.length));
            }
        } else {
            System.arraycopy(ByteUtils.intToBytesLE(item.pos), 0, buf, 8, 4);
        }
        System.arraycopy(ByteUtils.intToBytesLE(len), 0, buf, 16, 4);
        if (len > 0) {
            System.arraycopy(item.data, 0, buf, 20, len);
        }
        return buf;
    }
}
