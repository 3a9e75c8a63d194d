/*
 * Keeps a looper's message queue waking up by adding an idle handler that, each time the queue
 * goes idle, sends an empty delayed message to a Handler bound to that looper. The convenience
 * methods fix the delay at 500 ms.
 */
package com.tg.appcommon.android;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

public class IdleHandlerUtils {
    private static DelayedIdleHandler idleHandler;

    public static void addDelayedIdleHandler(Looper looper, boolean keepIdle, long delayMillis) {
        final Handler looperHandler = new Handler(looper);
        // Looper.myQueue returns the queue of the calling thread, so registration is posted to run
        // on the target looper, so that the handler lands on that looper's queue.
        looperHandler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        // The message has no what and the Handler has no callback, so it only
                        // wakes the queue. Returning true keeps the idle handler registered for
                        // later idle periods, while false removes it after this run.
                        looperHandler.sendMessageDelayed(looperHandler.obtainMessage(), delayMillis);
                        return keepIdle;
                    }
                });
            }
        });
    }

    public static void addIdleHandler(Looper looper, boolean keepIdle) {
        addDelayedIdleHandler(looper, keepIdle, 500l);
    }

    public static void addDefaultIdleHandler(Looper looper) {
        addDelayedIdleHandler(looper, true, 500l);
    }

    private static class DelayedIdleHandler implements MessageQueue.IdleHandler {
        private Handler handler;
        private boolean keepIdle;
        private long delayMillis;

        public DelayedIdleHandler(Handler handler, boolean keepIdle, long delayMillis) {
            this.handler = handler;
            this.keepIdle = keepIdle;
            this.delayMillis = delayMillis;
        }

        @Override
        public boolean queueIdle() {
            handler.sendMessageDelayed(handler.obtainMessage(), delayMillis);
            return keepIdle;
        }
    }

    public static void onDialogShown(Dialog dialog) {
    }
}
