/*
 * A repeating 30-second timer on an Android Handler: start schedules run after 30000 ms, and run
 * calls the listener and reschedules itself while running is true. stop clears the flag and every
 * pending post.
 */
package com.brirolin.module.socket;

import android.os.Handler;
import android.util.Log;

class HeartBeatTimer implements Runnable {
    private final static String TAG = HeartBeatTimer.class.getSimpleName();

    /**
     * Built with the no-argument Handler, so run and the listener execute on the looper of the
     * constructing thread.
     */
    private Handler handler = new Handler();
    private HeartBeatListener listener;
    private boolean running;

    public HeartBeatTimer(HeartBeatListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Log.w(TAG, running +"");
        if (running) {
            if (null != listener) {
                listener.onHeartBeat();
            }

            handler.postDelayed(this, 30000);
        }
    }

    public void stop() {
        running = false;
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void start() {
        if (null == handler) handler = new Handler();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this, 30000);
        running = true;
    }

    public interface HeartBeatListener {
        void onHeartBeat();
    }
}
