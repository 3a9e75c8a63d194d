/*
 * Forwards a home-key press, seen as the system close-dialogs broadcast, to the single listener
 * given through setListener.
 */
package com.tg.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the system "close dialogs" broadcast and tells its listener when the home key caused
 * it.
 */
public class SystemDialogReceiver extends BroadcastReceiver {
    private static final String EXTRA_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";

    public interface OnCloseListener {
        void onHomeKeyDown();
    }

    private OnCloseListener listener;

    public void setListener(OnCloseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the close-dialogs action whose "reason" extra is "homekey" counts; other reasons,
        // no reason and a null listener are ignored, and setListener replaces any earlier
        // listener.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && REASON_HOME_KEY.equals(intent.getStringExtra(EXTRA_REASON)) && listener != null) {
            listener.onHomeKeyDown();
        }
    }
}
