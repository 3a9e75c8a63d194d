package com.tg.appcommon.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Activity state monitor, fed by the activity lifecycle callbacks (resumed and stopped).
 */
public class ForegroundMonitor {

    public static final int STATE_DEFAULT = 0;
    public static final int STATE_ACTIVE = 1;

    private final String TAG = ForegroundMonitor.class.getSimpleName();

    private int state = STATE_DEFAULT;
    private long delayMillis = 30 * 1000; // 30 seconds

    /**
     * Message 3 fires delayMillis (30 s) after the last started activity stops. Listeners receive
     * it with a null activity and count 0. Any resume cancels it first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // delayed message sent after the last started activity stopped
                case 3:
                    notifyListeners(null, 0, msg.what);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listeners are held weakly, so registering does not keep them alive. Collected or cleared
     * entries stay in the set and are skipped on notify.
     */
    private Set<WeakReference<ActivityStatus.ActivityStatusListener>> listeners = new HashSet<>();

    private int currentActivityHash;

    private static ForegroundMonitor instance;

    /**
     * Notify listeners of activity state changes.
     *
     * @param activity Activity
     * @param count    Number of started activities.
     * @param event    Event
     */
    private void notifyListeners(Activity activity, int count, int event) {
        for (WeakReference<ActivityStatus.ActivityStatusListener> weakReference : listeners) {
            ActivityStatus.ActivityStatusListener listener = weakReference.get();
            if (listener != null) {
                listener.onActivityStateChanged(activity, count, event);
            }
        }
        onStateChanged(event);
    }

    /**
     * Notify state change.
     *
     * @param event Event
     */
    private void onStateChanged(int event) {
        // Perform other operations here if needed.
    }

    private ForegroundMonitor() {
        // Private constructor
    }

    public static synchronized ForegroundMonitor getInstance() {
        if (instance == null) {
            instance = new ForegroundMonitor();
        }
        return instance;
    }

    /**
     * Add a state listener.
     *
     * @param listener State listener
     */
    public void addListener(ActivityStatus.ActivityStatusListener listener) {
        // The identity comparison stops the same listener from being registered twice.
        for (WeakReference<ActivityStatus.ActivityStatusListener> weakReference : listeners) {
            ActivityStatus.ActivityStatusListener registered = weakReference.get();
            if (registered == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Remove a state listener.
     *
     * @param listener State listener
     */
    public void removeListener(ActivityStatus.ActivityStatusListener listener) {
        Iterator<WeakReference<ActivityStatus.ActivityStatusListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<ActivityStatus.ActivityStatusListener> next = iterator.next();
            ActivityStatus.ActivityStatusListener registered = next.get();
            if (registered == listener) {
                // Clears the reference instead of removing the entry, so notifyListeners skips it.
                // Only the first match is cleared.
                next.clear();
                break;
            }
        }
    }

    /**
     * Called when an activity is resumed (event 0) or stopped (event 1).
     *
     * @param activity Activity
     * @param count    Number of started activities.
     * @param event    lifecycle event
     */
    public void onActivityChanged(@NonNull Activity activity, int count, int event) {
        // Locks on the class, not the instance. This serialises calls to this method only.
        synchronized (ForegroundMonitor.class) {
            switch (event) {
                case 1:
                    // Only a stop of the most recently resumed activity counts; stops of other
                    // activities are ignored.
                    if (activity.hashCode() == currentActivityHash) {
                        notifyListeners(activity, count, 1);
                        state = STATE_ACTIVE;
                        if (count == 0) {
                            handler.sendEmptyMessageDelayed(3, delayMillis);
                        }
                    }
                    break;
                case 0:
                    // Drops any pending message 3, so a resume within 30 s of the last stop
                    // cancels it.
                    handler.removeCallbacksAndMessages(null);
                    // Event 2 is sent once per transition, and repeated resumes while the state is
                    // 2 notify nothing. A hash of 0 means no activity has been resumed yet.
                    if (state != 2) {
                        if (activity.hashCode() == currentActivityHash || currentActivityHash == 0) {
                            notifyListeners(activity, count, 2);
                            state = 2;
                        } else if (state == STATE_ACTIVE) {
                            notifyListeners(activity, count, 2);
                            state = 2;
                        }
                    }
                    // Recorded on every resume, so the next stop is matched against this activity.
                    currentActivityHash = activity.hashCode();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @return true when the state is 2, set after an activity resumed
     */
    public boolean isForeground() {
        return state == 2;
    }

    /**
     * @return true when the state is 1, set after the tracked activity stopped
     */
    public boolean isBackground() {
        return state == STATE_ACTIVE;
    }

    public static class ForegroundAdapter implements ActivityStatus.ActivityStatusListener {

        private boolean cancelled = false; // Whether the listener is cancelled

        @Override
        public final void onActivityStateChanged(Activity activity, int count, int event) {
            // Only event 2 reaches onForeground; events 1 and 3 are ignored.
            if (!cancelled && event == 2) {
                onForeground();
            }
        }

        public void onForeground() {
            // Override this method.
        }

        /**
         * After calling the cancel method, this listener will no longer take effect.
         * This method can be called in the onDestroy method.
         */
        public void cancel() {
            cancelled = true;
        }

    }
}
