package com.tg.appcommon.app;

import android.app.Activity;

/**
 * Activity start/stop reports from ForegroundMonitor.
 */
public class ActivityStatus {

    public interface ActivityStatusListener {
        /**
         * @param count the number of started activities
         * @param event 1 when the app comes to the foreground; ForegroundMonitor names the others
         */
        void onActivityStateChanged(Activity activity, int count, int event);
    }
}
