/*
 * Decodes a raw frame header byte array into public fields: three single-byte values, a remapped
 * enable flag, a 24-bit little-endian sequence number, and two values read at offsets 8 and 12.
 */
package com.tg.app.camera;

import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.TgLogger;

public class AvFrameHeader {
    public int streamType;
    public int channelId;
    public int frameFlags;
    public byte enableFlag;
    public int frameSize;
    public int timestamp;
    public int sequenceNumber;
    private String tag = "AVFrameHeader";

    /**
     * Reads bytes 0 to 2 and 4 to 7 directly; byte 3 is never read.
     */
    public AvFrameHeader(byte[] data) {
        streamType = data[0] & 0xFF;
        channelId = data[1] & 0xFF;
        frameFlags = data[2] & 0xFF;
        enableFlag = data[4];
        // Shifts the enable byte up by one: 0 becomes 1 and 1 becomes 2, while any other value is
        // kept as read.
        if (enableFlag == 0){
            enableFlag = 1;
        }
        else if (enableFlag ==1){
            enableFlag = 2;
        }
        TgLogger.debug(tag,"receiveIOCtrlData enable ==  "+enableFlag);
        // 24-bit little-endian sequence number from bytes 5 to 7. For example, 0x10, 0x27, 0x00
        // gives 10000.
        sequenceNumber = (data[5] & 0xFF) | ((data[6] & 0xFF) << 8) | ((data[7] & 0xFF) << 16);
        frameSize = ByteUtils.bytesToIntLEAt(data, 8);
        timestamp = ByteUtils.bytesToIntLEAt(data, 12);
    }
}
