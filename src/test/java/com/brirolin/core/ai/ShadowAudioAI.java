package com.brirolin.core.ai;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native audio-AI library (libBrirolinAi), which only exists for the phone:
 * loading it is skipped, the model loads as nothing, and a chunk passes through unchanged.
 * Tests that play a device's audio run with it (instrumentedPackages "com.brirolin.core.ai").
 */
@Implements(AudioAI.class)
public class ShadowAudioAI {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int init(String modelPath) {
        return 0;
    }

    @Implementation
    protected static int chunk(byte[] input, byte[] output, int length, int sampleByte) {
        System.arraycopy(input, 0, output, 0, length);
        return length;
    }
}
