/*
 * Decode thread for lamp cloud playback that pairs each queued frame with its own start timestamp.
 * addFrame pushes the bytes and the timestamp together. getFirstFramesBeginTime takes the next
 * timestamp, blocking until one is available.
 */
package com.tg.app.helper;

import com.tg.app.bean.LampAVFrames;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.CloudDecodeThread;

import java.util.concurrent.LinkedBlockingQueue;

public class LampDecodeThread extends CloudDecodeThread {
    private final LinkedBlockingQueue<Long> timestampQueue = new LinkedBlockingQueue<Long>();

    @Override
    public void clearData() {
        dataQueue.clear();
        timestampQueue.clear();
    }

    @Override
    public AVFrames createAVFrames(int iFrameType, byte[] bFrame, long times, long startTime) {
        AVFrames avFrames = new LampAVFrames(iFrameType, bFrame, times);
        // The time becomes relative to the first frame. Example: start 1000, offset 500 and first
        // frame 400 give 1000 + 500 - 400 = 1100.
        avFrames.setTimes(startTime + times - firstAVFramesTimeStamp);
        return avFrames;
    }

    @Override
    public long getFirstFramesBeginTime() {
        try {
            return timestampQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached only when the wait was interrupted; falls back to the base class value.
        return super.getFirstFramesBeginTime();
    }

    public void addFrame(byte[] bytes, long timeStamp) {
        dataQueue.offer(bytes);
        timestampQueue.offer(timeStamp);
    }
}
