/*
 * Decodes raw AAC frames, carried in AVFrames, into PCM with an Android MediaCodec set up for mono
 * 8 kHz AAC-LC. prepare, or start, must run first to create and start the codec. decode then feeds
 * one frame in and drains every output that is ready, passing each to the registered listener.
 * stop releases the codec, and a new instance is needed to decode again.
 */
package com.tg.data.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.AVFrames;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AacDecoder {

    private MediaCodec mDecoder;
    private onAacDecoderListener onAacDecoderListener;
    /**
     * Must follow a successful prepare: the codec is used before the try, so a null decoder throws
     * out of this method.
     */
    public void decode(AVFrames data)
    {
        ByteBuffer[] inputBuffers = mDecoder.getInputBuffers();
        ByteBuffer[] outputBuffers = mDecoder.getOutputBuffers();
        //raw原始aac必须要先给csd-0
        TgLogger.debugLegacy("headFirstIndex " + findHead(data.getData(), 0,data.getData().length));
        try {
            // A timeout of 0 makes this non-blocking; when no input buffer is free the frame is
            // skipped without error.
            int inputBufIndex = mDecoder.dequeueInputBuffer(0);
            int length = data.getData().length;
            if (inputBufIndex >= 0) {
                ByteBuffer inputBuf = inputBuffers[inputBufIndex];
                inputBuf.clear();
                inputBuf.put(data.getData(), 0, data.getData().length);
                TgLogger.debugLegacy("InputBuffer >>> " + data.getTimestamp());
                mDecoder.queueInputBuffer(inputBufIndex, 0, data.getData().length, data.getTimestamp(), 0);
            }
            MediaCodec.BufferInfo outputBufferInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex = mDecoder.dequeueOutputBuffer(outputBufferInfo, 0);

            // Drains every output available now; a negative index, such as a format change or
            // try-again result, ends the loop.
            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                byte[] outData = new byte[outputBufferInfo.size];
                outputBuffer.get(outData);
                //清空缓存
                outputBuffer.clear();
                // The same AVFrames object is reused for each output, so its data and timestamp
                // are replaced with the decoded PCM and its presentation time.
                data.setData(outData);
                data.setTimestamp(outputBufferInfo.presentationTimeUs);
                if(onAacDecoderListener!=null)
                {
                    onAacDecoderListener.onDecoder(data);
                }
                // 释放资源
                mDecoder.releaseOutputBuffer(outputBufferIndex,false);
                outputBufferIndex = mDecoder.dequeueOutputBuffer(outputBufferInfo, 0);
            }
        } catch (Exception e) {
            // Any codec error is printed and swallowed, so the caller never learns that a frame
            // was lost.
            e.printStackTrace();
        }
    }

    /**
     * Scans from start up to length - 1 and returns the first offset where isHead matches, or -1;
     * only its result is logged.
     */
    private int findHead(byte[] data,int start,int length)
    {
        int ret = start;
        while(ret < length)
        {
            if(isHead(data,ret)) break;
            ret++;
        }
        if(ret == length)
            ret = -1;
        return ret;
    }

    // ADTS sync word check
    private boolean isHead(byte[] data, int offset)
    {
        // The offset + 3 bound check comes first, so the byte reads never run past the array.
        boolean ret = offset + 3 < data.length
                && data[offset] == (byte) 0xFF
                && data[offset + 1] == (byte)0xF1
                 && data[offset + 3] == (byte)0x80;
        return ret;
    }

    /**
     * Sets up raw input (KEY_IS_ADTS 0) with fixed csd-0 codec data, since raw AAC has no headers
     * to carry that setup. Only IOException from creating the codec is caught; a configure failure
     * propagates.
     */
    public boolean prepare()
    {
        try {

            String codecName = "audio/mp4a-latm";
            mDecoder = android.media.MediaCodec.createDecoderByType(codecName);
            MediaFormat mediaFormat = new MediaFormat();
            mediaFormat.setString(MediaFormat.KEY_MIME, codecName);
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT,1);
            mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE,8000);
            mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS,0);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[]{(byte)0x15, (byte)0x88});
            mediaFormat.setByteBuffer("csd-0",byteBuffer);
            mDecoder.configure(mediaFormat, null, null, 0);
        } catch (IOException e) {

            e.printStackTrace();
            return false;
        }
        if(mDecoder == null) return false;
        mDecoder.start();
        return true;
    }

    /**
     * The field is not cleared after release, so this instance cannot decode again.
     */
    public void stop()
    {
        try {
            if(mDecoder != null)
            {
                mDecoder.stop();
                mDecoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface onAacDecoderListener
    {
        void onDecoder(AVFrames frames);
    }

    public void setOnAacDecoderListener(onAacDecoderListener onAacDecoderListener) {
        this.onAacDecoderListener = onAacDecoderListener;
    }

    public void start() {
        // The boolean from prepare is ignored here.
        prepare();
    }
}
