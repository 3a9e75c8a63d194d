package com.tg.appcommon.android;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ByteUtilsTest {

    /** Four bytes, low byte first, read from an offset. */
    @Test
    public void longAtReadsFourLittleEndianBytes() {
        byte[] buf = {9, 0x04, 0x03, 0x02, 0x01};
        assertEquals(0x01020304L, ByteUtils.bytesToLongAt(buf, 1));
    }
}
