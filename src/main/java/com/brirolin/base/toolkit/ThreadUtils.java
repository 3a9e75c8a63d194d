package com.brirolin.base.toolkit;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The main-thread handler and the app's worker pool. execute runs on a worker thread;
 * runOnUiThread runs at once when called on the main thread, else it is posted.
 */
public class ThreadUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new NamedThreadFactory("pool"));
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("scheduler"));

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    /**
     * Always queued on the main thread, even when called from it.
     */
    public static void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    /**
     * The delayed task is handed to the worker pool when its time comes.
     */
    public static void runOnPoolDelayed(Runnable runnable, long delayMillis) {
        SCHEDULER.schedule(() -> POOL.execute(runnable), delayMillis, TimeUnit.MILLISECONDS);
    }
}
