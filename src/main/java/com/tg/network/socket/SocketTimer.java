/*
 * Calls a listener's onTick repeatedly on a java.util.Timer background thread. schedule wraps the
 * listener lookup in a fresh TimerTask, and the field is read at every tick, so a listener set
 * after scheduling is still picked up. cancel stops the Timer itself, and a cancelled Timer
 * rejects further schedule calls.
 */
package com.tg.network.socket;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 周期性地通知监听者的计时器
 */
public class SocketTimer {
    private TimerTask task;
    private Timer timer = new Timer();
    private OnTickListener tickListener;

    /**
     * 开始计时器
     */
    public void schedule(long delayMillis, long periodMillis) {
        task = new TimerTask() {
            @Override
            public void run() {
                if (tickListener != null) {
                    tickListener.onTick();
                }
            }
        };
        // Waits delayMillis before the first tick, then ticks every periodMillis.
        timer.schedule(task, delayMillis, periodMillis);
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }

        if (task != null) {
            task.cancel();
        }

    }

    public void setTickListener(OnTickListener listener) {
        tickListener = listener;
    }

    public interface OnTickListener {
        public void onTick();
    }
}
