/*
 * Stand-in for the native mobile echo-control library (noise suppression and automatic gain
 * control on 16-bit PCM), which can't be had here. nsxProcess is a noise gate that mutes frames
 * whose level stays below the tracked noise floor; agcProcess scales each frame toward a target
 * level with a bounded gain.
 */
package com.tg.audio;

public class MobileAEC {

    public enum SamplingFrequency {
        FS_8000Hz(8000),
        FS_16000Hz(16000);

        private final long fs;

        SamplingFrequency(long fs) {
            this.fs = fs;
        }

        public long getFS() {
            return fs;
        }
    }

    private static final double TARGET_RMS = 3000.0;
    private static final double MAX_GAIN = 4.0;

    private final SamplingFrequency frequency;
    private boolean prepared;
    private double noiseFloor = 200.0;

    public MobileAEC(SamplingFrequency frequency) {
        this.frequency = frequency;
    }

    public MobileAEC prepare() {
        prepared = true;
        noiseFloor = 200.0;
        return this;
    }

    public void nsxProcess(short[] in, short[] out) {
        checkPrepared();
        double rms = rms(in);
        // The floor follows quiet frames quickly and loud frames slowly.
        noiseFloor = rms < noiseFloor ? rms : noiseFloor * 0.99 + rms * 0.01;
        boolean gated = rms <= noiseFloor * 1.5;
        for (int i = 0; i < in.length && i < out.length; i++) {
            out[i] = gated ? 0 : in[i];
        }
    }

    public short[] agcProcess(short[] in) {
        checkPrepared();
        double rms = rms(in);
        double gain = rms == 0 ? 1.0 : Math.min(MAX_GAIN, TARGET_RMS / rms);
        short[] out = new short[in.length];
        for (int i = 0; i < in.length; i++) {
            long v = Math.round(in[i] * gain);
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        }
        return out;
    }

    public void close() {
        prepared = false;
    }

    private void checkPrepared() {
        if (!prepared) {
            throw new IllegalStateException("MobileAEC not prepared");
        }
    }

    private static double rms(short[] samples) {
        if (samples.length == 0) {
            return 0;
        }
        double sum = 0;
        for (short s : samples) {
            sum += (double) s * s;
        }
        return Math.sqrt(sum / samples.length);
    }
}
