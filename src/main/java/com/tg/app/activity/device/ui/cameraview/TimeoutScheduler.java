/*
 * Schedules two one-shot tasks, a tick and a timeout, on the handler from
 * ThreadUtils.getMainHandler() and forwards each to one TimeoutListener. A delay of 0 posts the
 * task right away; any other delay posts it with that delay. Each task is a single Runnable field,
 * so cancelling removes every pending posting of it.
 */
package com.tg.app.activity.device.ui.cameraview;

import com.brirolin.base.toolkit.ThreadUtils;

public class TimeoutScheduler {
    private TimeoutListener listener;

    public void startTimeout(long delay) {
        if (delay == 0L) {
            ThreadUtils.getMainHandler().post(timeoutTask);
        } else {
            ThreadUtils.getMainHandler().postDelayed(timeoutTask, delay);
        }
    }

    public void startTick(long delay) {
        if (delay == 0L) {
            ThreadUtils.getMainHandler().post(tickTask);
        } else {
            ThreadUtils.getMainHandler().postDelayed(tickTask, delay);
        }
    }

    public void cancelTick() {
        ThreadUtils.getMainHandler().removeCallbacks(tickTask);
    }

    public void cancelTimeout() {
        ThreadUtils.getMainHandler().removeCallbacks(timeoutTask);
    }

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Drops a tick still pending at this moment, so the listener gets onTimeout without a
            // stale onTick queued behind it.
            cancelTick();
            if (listener != null) {
                listener.onTimeout();
            }
        }
    };

    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onTick();
            }
        }
    };

    public interface TimeoutListener {
        void onTick();
        void onTimeout();
    }

    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }
}
