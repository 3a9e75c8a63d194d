/*
 * Static, process-wide buffers between data-channel callbacks and the threads that consume them.
 * Incoming bytes from the main channel go to mainQueue, each other channel gets its own queue in
 * channelQueues, and integer codes have a separate queue. Consumers take from these with timed
 * polls that return null or -1 on timeout. The send helpers forward to a WebrtcPeer and return -1
 * when there is none.
 */
package com.brirolin.module.camera.webrtc;

import android.os.Build;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SignalQueues {

    private static LinkedBlockingQueue<byte[]> mainQueue = new LinkedBlockingQueue<>();

    private static LinkedBlockingQueue<Integer> codeQueue = new LinkedBlockingQueue<>();

    /**
     * Per-channel queues, created on the first offer for that channel id.
     */
    private static ConcurrentHashMap<Integer, BlockingQueue<byte[]>> channelQueues = new ConcurrentHashMap<>();

    public static void clearQueues(){
        codeQueue.clear();
        mainQueue.clear();
        try{
            // Map.forEach needs API 24. On older devices the queues are not emptied one by one,
            // but the map is still cleared below.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                channelQueues.forEach(SignalQueues::clearQueue);
            }
        } catch (Exception ignored){

        }
        channelQueues.clear();
    }

    public static int sendBinaryTo(WebrtcPeer callPeer, byte[] chunk){
        if(callPeer != null){
            return callPeer.sendBinary(chunk);
        }else{
            return -1;
        }
    }

    public static int sendMessageTo(WebrtcPeer callPeer, byte[] chunk){
        if(callPeer != null){
            return callPeer.sendMessage(chunk);
        }else{
            return -1;
        }
    }

    /**
     * Blocks for up to timeout milliseconds; returns null on timeout or interruption.
     */
    public static byte[] pollMain(int timeout) {
        try {
            return mainQueue.poll(timeout,TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike pollMain, this returns null at once, without waiting, when no queue exists yet for
     * the channel.
     */
    public static byte[] pollChannel(int channelId, int timeout) {
        BlockingQueue<byte[]> queue = channelQueues.get(channelId);

        if (queue != null) {
            try {
                return queue.poll(timeout,TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns the next code, or -1 after timeout milliseconds or on interruption.
     */
    public static int pollCode(long timeout) {
        Integer code = null;
        try {
            code = codeQueue.poll(timeout,TimeUnit.MILLISECONDS);
            if(code != null){
                return code;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The queue is created even when data is null, so a later pollChannel for this id waits
     * instead of returning at once.
     */
    public static void offerToChannel(int channelId, byte[] data) {
        BlockingQueue<byte[]> queue = channelQueues.get(channelId);
        if (queue == null) {
            queue = new LinkedBlockingQueue<>();
            channelQueues.put(channelId, queue);
        }
        if(data == null)return;
        queue.add(data);
    }

    public static void offerMain(byte[] data) {
        if(data == null)return;
        mainQueue.add(data);
    }

    public static void offerCode(int code) {
        codeQueue.add(code);
    }

    private static void clearQueue(Integer channelId, BlockingQueue<byte[]> queue) {
        queue.clear();
    }

}
