/*
 * Runs 16-bit PCM sound through the native BrirolinAi library in fixed 256-byte blocks, carrying
 * any partial block over to the next call. initAi must run first and get a zero result from the
 * native init; until then chunkAudio hands back its input unchanged. The carried bytes live in one
 * static buffer shared by all callers.
 */
package com.brirolin.core.ai;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.NotProguard;

import java.io.IOException;
import java.nio.ByteBuffer;

import utils.AudioCodec;
import utils.FilePaths;

@NotProguard
public class AudioAI {


    private static final String TAG = "AudioAI";
    /**
     * Tail bytes from the previous call that did not fill a whole 256-byte block; they go in front
     * of the next input and are emptied by initAi.
     */
    private static byte[] bufferData = new byte[0];

    private static boolean isInitOk = false;



    static {
        System.loadLibrary("BrirolinAi");
    }

    private static native int init(String model_path);
    private static native int chunk(byte[] input, byte[] output, int length, int sampleeByte);

    public static short[] chunkAudio(short[] pcm16) {

        if(!isInitOk) {
            return pcm16;
        }

        byte[] inData = AudioCodec.shortsToBytes(pcm16);

        inData = AudioCodec.preprocess(inData);

        ByteBuffer streamData = ByteBuffer.allocate(inData.length + bufferData.length);
        if (bufferData.length != 0) {
            streamData.put(bufferData);
        }
        streamData.put(inData);
        // Both sizes count bytes, so each 256-byte block holds 128 two-byte samples.
        int chunkNumSample = 256;
        int sampleByte = 2;
        // Chunks are taken from the whole stream, including bytes carried over from the previous call
        int chunkNum = streamData.capacity() / chunkNumSample;
        // Example: 88 carried bytes plus 512 new ones make 600, so chunkNum is 2, left is 88, 512
        // bytes are processed and 88 wait for the next call.
        int left = streamData.capacity() % chunkNumSample;
        ByteBuffer processedData = ByteBuffer.allocate(chunkNum * chunkNumSample);
        inData = streamData.array();

        for (int index = 0; index < chunkNum; ++index) {
            byte[] inPcm = new byte[chunkNumSample];
            byte[] outPcm = new byte[chunkNumSample];
            System.arraycopy(inData, index * chunkNumSample, inPcm, 0, chunkNumSample);
            chunk(inPcm, outPcm, chunkNumSample, sampleByte);
            processedData.put(outPcm);
        }

        // Output therefore lags input, and the bytes handed to bytesToShorts are a multiple of
        // 256; with fewer than 256 bytes available that array is empty.
        bufferData = new byte[left];
        if (left > 0) {
            System.arraycopy(inData, chunkNum * chunkNumSample, bufferData, 0, left);
        }
        byte[] processedByte = processedData.array();

        short[] processedPcm16 = AudioCodec.bytesToShorts(processedByte);

        processedPcm16 = AudioCodec.postprocess(processedPcm16);

        return processedPcm16;
    }

    /**
     * If resolving the models path throws IOException, isInitOk and the carry buffer keep their
     * earlier values.
     */
    public static void initAi() {
        try {
            String target = FilePaths.resolvePath(AppContext.getApplication(), "models");

            // A non-zero answer is an error code; chunkAudio then passes the sound on unprocessed.
            isInitOk = init(target) == 0;
            bufferData = new byte[0];
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
