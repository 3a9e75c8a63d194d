/*
 * Part of the stand-in camera (see DeviceHost): makes the media the camera sends, at run time.
 * Video frames are JPEG pictures of a colour field with a moving bar and the camera's clock drawn
 * as seven-segment digits; audio is a 440 Hz tone, 8 kHz, encoded as G.711 A-law.
 */
package stubs.device;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.imageio.ImageIO;

final class MediaMaker {
    static final int AUDIO_SAMPLES_PER_FRAME = 320; // 40 ms at 8 kHz

    // segments a..g of the digits 0-9
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private MediaMaker() {
    }

    /**
     * A JPEG picture of the given size showing clockMillis (local time, HH:MM:SS); frameNo moves
     * the bar so that consecutive frames differ.
     */
    static byte[] jpegFrame(int width, int height, long clockMillis, int frameNo) {
        return jpegFrame(width, height, clockMillis, frameNo, 20);
    }

    /** The same picture over a colour field of the given red (a second lens sends its own). */
    static byte[] jpegFrame(int width, int height, long clockMillis, int frameNo, int red) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            for (int y = 0; y < height; y++) {
                g.setColor(new Color(red, 60 + 120 * y / height, 120));
                g.drawLine(0, y, width, y);
            }
            int bar = width / 10;
            g.setColor(new Color(230, 200, 40));
            g.fillRect((frameNo * 8) % (width + bar) - bar, height - height / 8, bar, height / 10);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(clockMillis);
            int[] digits = {
                    cal.get(Calendar.HOUR_OF_DAY) / 10, cal.get(Calendar.HOUR_OF_DAY) % 10,
                    cal.get(Calendar.MINUTE) / 10, cal.get(Calendar.MINUTE) % 10,
                    cal.get(Calendar.SECOND) / 10, cal.get(Calendar.SECOND) % 10};
            int dw = width / 12;
            int dh = dw * 2;
            int x = (width - 8 * dw - 2 * dw / 2) / 2;
            int y = (height - dh) / 2;
            g.setColor(Color.WHITE);
            for (int i = 0; i < digits.length; i++) {
                drawDigit(g, digits[i], x, y, dw, dh);
                x += dw + dw / 3;
                if (i == 1 || i == 3) {
                    int dot = Math.max(2, dw / 6);
                    g.fillRect(x, y + dh / 3, dot, dot);
                    g.fillRect(x, y + 2 * dh / 3, dot, dot);
                    x += dw / 2;
                }
            }
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void drawDigit(Graphics2D g, int digit, int x, int y, int w, int h) {
        int t = Math.max(2, w / 5);
        int half = h / 2;
        int s = SEGMENTS[digit];
        if ((s & 0x01) != 0) g.fillRect(x, y, w, t);                  // a
        if ((s & 0x02) != 0) g.fillRect(x + w - t, y, t, half);       // b
        if ((s & 0x04) != 0) g.fillRect(x + w - t, y + half, t, half); // c
        if ((s & 0x08) != 0) g.fillRect(x, y + h - t, w, t);          // d
        if ((s & 0x10) != 0) g.fillRect(x, y + half, t, half);        // e
        if ((s & 0x20) != 0) g.fillRect(x, y, t, half);               // f
        if ((s & 0x40) != 0) g.fillRect(x, y + half - t / 2, w, t);   // g
    }

    /**
     * One 40 ms frame of the tone as A-law, continuing from sample index firstSample.
     */
    static byte[] alawToneFrame(long firstSample) {
        byte[] out = new byte[AUDIO_SAMPLES_PER_FRAME];
        for (int i = 0; i < out.length; i++) {
            double t = (firstSample + i) / 8000.0;
            short pcm = (short) (Math.sin(2 * Math.PI * 440 * t) * 8000);
            out[i] = linearToAlaw(pcm);
        }
        return out;
    }

    /**
     * Mean absolute level of A-law audio, as the camera's speaker would play it.
     */
    static int alawLevel(byte[] alaw, int offset, int len) {
        if (len <= 0) {
            return 0;
        }
        long sum = 0;
        for (int i = offset; i < offset + len; i++) {
            sum += Math.abs(alawToLinear(alaw[i]));
        }
        return (int) (sum / len);
    }

    private static final int[] SEG_AEND = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};

    static byte linearToAlaw(short sample) {
        int pcm = sample >> 3;
        int mask;
        if (pcm >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            pcm = -pcm - 1;
        }
        int seg = 0;
        while (seg < 8 && pcm > SEG_AEND[seg]) {
            seg++;
        }
        if (seg >= 8) {
            return (byte) (0x7F ^ mask);
        }
        int aval = seg << 4;
        aval |= seg < 2 ? (pcm >> 1) & 0x0F : (pcm >> seg) & 0x0F;
        return (byte) (aval ^ mask);
    }

    static short alawToLinear(byte value) {
        int a = (value ^ 0x55) & 0xff;
        int t = (a & 0x0F) << 4;
        int seg = (a & 0x70) >> 4;
        if (seg == 0) {
            t += 8;
        } else {
            t += 0x108;
            if (seg > 1) {
                t <<= seg - 1;
            }
        }
        return (short) ((a & 0x80) != 0 ? t : -t);
    }
}
