package com.tg.data.media;

/**
 * G.711 A-law decoder: one A-law byte in, one 16-bit PCM sample out.
 */
public class G711Code {

    /**
     * Decodes the first len bytes of alaw into pcm.
     */
    public static void G711aDecoder(short[] pcm, byte[] alaw, int len) {
        for (int i = 0; i < len; i++) {
            pcm[i] = alawToLinear(alaw[i]);
        }
    }

    static short alawToLinear(byte alawVal) {
        int a = (alawVal ^ 0x55) & 0xff;
        int t = (a & 0x0F) << 4;
        int seg = (a & 0x70) >> 4;
        switch (seg) {
            case 0:
                t += 8;
                break;
            case 1:
                t += 0x108;
                break;
            default:
                t += 0x108;
                t <<= seg - 1;
                break;
        }
        return (short) ((a & 0x80) != 0 ? t : -t);
    }
}
