package com.tg.data.media;

/**
 * G.711 A-law encoder: 16-bit little-endian PCM in, one A-law byte per sample out.
 */
public class G711A {

    private static final int[] SEG_END = {0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF, 0x3FFF, 0x7FFF};

    /**
     * Encodes len bytes of PCM from in, starting at offset, into out (len / 2 bytes).
     */
    public void encode(byte[] in, int offset, int len, byte[] out) {
        int samples = len / 2;
        for (int i = 0; i < samples; i++) {
            int p = offset + i * 2;
            short pcm = (short) ((in[p] & 0xff) | (in[p + 1] << 8));
            out[i] = linearToAlaw(pcm);
        }
    }

    static byte linearToAlaw(short pcmVal) {
        int pcm = pcmVal >> 3;
        int mask;
        if (pcm >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            pcm = -pcm - 1;
        }
        int seg = 0;
        while (seg < 8 && pcm > (SEG_END[seg] >> 3)) {
            seg++;
        }
        if (seg >= 8) {
            return (byte) (0x7F ^ mask);
        }
        int aval = seg << 4;
        if (seg < 2) {
            aval |= (pcm >> 1) & 0x0F;
        } else {
            aval |= (pcm >> seg) & 0x0F;
        }
        return (byte) (aval ^ mask);
    }
}
