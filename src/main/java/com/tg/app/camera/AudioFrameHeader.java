/*
 * Parses a fixed-layout audio frame header into typed fields and keeps it with the frame payload,
 * the receive time and a caller-supplied sequence number. The constructor decodes the whole header
 * once and the getters expose the results. The static helpers read single fields straight from a
 * raw header without building an object, and sampleRateFromCode turns a packed rate code into
 * hertz.
 */
package com.tg.app.camera;

import com.tg.appcommon.android.ByteUtils;

public class AudioFrameHeader {
    private byte flags;
    private long timestamp;
    public byte[] payload;
    private int duration;
    private int frameSize;
    private int sampleCount;
    /**
     * Volatile, and written here only through the synchronized setState.
     */
    private volatile int state;
    private short sequence;
    private byte type;
    private int extra;
    private int tag;
    private byte format;

    /**
     * The format argument is stored in type, while the format field comes from header byte 4;
     * frameData is kept by reference as the payload.
     */
    public AudioFrameHeader(long time, byte format, byte[] heads, byte[] frameData, int sequenceNo) {
        this.flags = -1;
        this.timestamp = -1L;
        this.tag = 0;
        this.type = 0;
        this.format = 0;
        this.sampleCount = CODE_0_A;
        this.frameSize = CODE_0_B;
        this.extra = CODE_0_D;
        this.duration = CODE_0_E;

        // Header layout read below: sequence at offset 0, flag byte at 2, format byte at 4, frame
        // size at 8, sample count at 12, duration at 16 and an optional extra int at 20.
        this.sequence = ByteUtils.bytesToShort(heads, 0);
        this.type = format;
        this.flags = heads[2];
        this.format = heads[4];
        this.sampleCount = ByteUtils.bytesToIntLEAt(heads, 12);
        this.frameSize = ByteUtils.bytesToIntLEAt(heads, 8);
        this.duration = ByteUtils.bytesToIntLEAt(heads, 16);
        // Only headers of 24 bytes or more carry the extra field; shorter ones leave it 0.
        this.extra = heads.length >= 24 ? ByteUtils.bytesToIntLEAt(heads, 20) : 0;

        this.tag = sequenceNo;
        this.payload = frameData;
        this.timestamp = time;
    }

    public static short readSequence(byte[] heads) {
        return ByteUtils.bytesToShort(heads, 0);
    }

    /**
     * Tests bit 0 of header byte 2, the bit isFlagSet checks on a parsed instance; headers under 3
     * bytes give false instead of an index error.
     */
    public static boolean hasMarkerBit(byte[] heads) {
        return heads.length >= 3 && (heads[2] & 1) == 1;
    }

    public static byte peekFormat(byte[] heads) {
        return heads.length >= 5 ? heads[4] : -1;
    }

    /**
     * The rate index sits above the two low bits: code 0x1C (28) shifted by 2 gives 7, so 44100
     * Hz. The byte is sign-extended before the unsigned shift, so a negative code becomes a huge
     * value and falls to 8000, as do index 0 and any index above 8.
     */
    public static int sampleRateFromCode(byte code) {
        switch (code >>> 2) {
            case CODE_1_A:
                return 11025;
            case CODE_2_A:
                return 12000;
            case CODE_3_A:
                return 16000;
            case 4:
                return 22050;
            case 5:
                return 24000;
            case 6:
                return 32000;
            case 7:
                return 44100;
            case 8:
                return 48000;
            default:
                return 8000;
        }
    }

    public boolean isFlagSet() {
        return (flags & 1) == 1;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getDuration() {
        return duration;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public int getTag() {
        return tag;
    }

    public byte getType() {
        return type;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getExtra() {
        return extra;
    }

    public byte getFlags() {
        return flags;
    }

    public byte getFormat() {
        return format;
    }

    public short getSequence() {
        return sequence;
    }

    /**
     * CODE_1_A, CODE_2_A and CODE_3_A are the first three switch labels in sampleRateFromCode, and
     * CODE_0_A, CODE_0_B, CODE_0_D and CODE_0_E are the constructor defaults.
     */
    public static final int CODE_142 = 142;
    public static final int CODE_1_A = 1;
    public static final int CODE_1_B = 1;
    public static final int CODE_136 = 136;
    public static final int CODE_1_C = 1;
    public static final int CODE_1_D = 1;
    public static final int CODE_3_A = 3;
    public static final int CODE_76 = 76;
    public static final int CODE_140 = 140;
    public static final int CODE_2_A = 2;
    public static final int CODE_0_A = 0;
    public static final int CODE_0_B = 0;
    public static final int CODE_78 = 78;
    public static final int CODE_8 = 8;
    public static final int CODE_6 = 6;
    public static final byte CODE_1_E = 1;
    public static final int CODE_79 = 79;
    public static final byte CODE_0_C = 0;
    public static final int CODE_3_B = 3;
    public static final int CODE_24 = 24;
    public static final byte CODE_2_B = 2;
    public static final int CODE_141 = 141;
    public static final int CODE_137 = 137;
    public static final int CODE_0_D = 0;
    public static final byte CODE_MINUS_1 = -1;
    public static final int CODE_0_E = 0;
    public static final int CODE_4 = 4;
    public static final int CODE_0_F = 0;
    public static final int CODE_7 = 7;
    public static final int CODE_138 = 138;
    public static final int CODE_143 = 143;
    public static final int CODE_77 = 77;
    public static final int CODE_5 = 5;
    public static final int CODE_139 = 139;
    public static final int CODE_2_C = 2;
}
