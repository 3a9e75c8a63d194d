/*
 * Runs doWork on a Handler, once or repeatedly. start posts the task after the interval, and each
 * run re-posts itself while repeating is set. stop removes pending posts and clears the flag. With
 * a null handler, neither start nor stop schedules or removes anything.
 */
package com.tg.appcommon.android;

import android.os.Handler;

public abstract class RepeatingTask implements Runnable {

    protected Handler handler;

    private long intervalMillis;

    private boolean repeating;

    public RepeatingTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    final public void run() {
        try {
            // An exception from doWork is printed, and the schedule continues.
            doWork();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (handler != null) {

            // Removing first leaves at most one pending post, and the next delay counts from the
            // end of doWork. With an interval of 1000 ms, runs come about a second apart plus the
            // work time.
            handler.removeCallbacks(this);
            if (repeating) {
                this.handler.postDelayed(this, intervalMillis);
            }
        }
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(this);
            this.repeating = false;
        }
    }

    public abstract void doWork();


    /**
     * The first run comes after the interval, not at once, and calling again replaces any pending
     * run.
     */
    final public void start(long interval, boolean repeating) {
        this.intervalMillis = interval;
        this.repeating = repeating;

        if (handler != null) {
            handler.removeCallbacks(this);
            this.handler.postDelayed(this, intervalMillis);
        }
    }

}
