package utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 16-bit PCM conversions around the speech denoiser: little-endian bytes to samples and back,
 * with the DC offset taken out before the model and peaks limited after it.
 */
public class AudioCodec {
    private static double dcEstimate;

    public static byte[] shortsToBytes(short[] samples) {
        ByteBuffer buffer = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asShortBuffer().put(samples);
        return buffer.array();
    }

    public static short[] bytesToShorts(byte[] bytes) {
        short[] samples = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    /**
     * Removes the DC offset with a slow running mean carried from call to call.
     */
    public static byte[] preprocess(byte[] pcm16) {
        short[] samples = bytesToShorts(pcm16);
        for (int i = 0; i < samples.length; i++) {
            dcEstimate += (samples[i] - dcEstimate) * 0.001;
            samples[i] = clip(samples[i] - dcEstimate);
        }
        return shortsToBytes(samples);
    }

    /**
     * Limits peaks to 90 % of full scale so the denoised output does not clip on playback.
     */
    public static short[] postprocess(short[] samples) {
        short[] out = new short[samples.length];
        double limit = Short.MAX_VALUE * 0.9;
        for (int i = 0; i < samples.length; i++) {
            out[i] = clip(Math.max(-limit, Math.min(limit, samples[i])));
        }
        return out;
    }

    private static short clip(double value) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value)));
    }
}
