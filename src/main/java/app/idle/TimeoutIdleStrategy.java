/*
 * Goes idle on a main-thread timer. While active, the first tick posts one delayed onTimeout and
 * later ticks only report active, so idle comes timeout milliseconds after the first tick, not the
 * last. onTimeout marks the strategy inactive and notifies the listener. reset and destroy restore
 * the active state and cancel pending posts, and disabling also cancels them.
 */
package app.idle;

import android.os.Handler;
import android.os.Looper;

public class TimeoutIdleStrategy implements IdleStrategy {

    private final long timeout;
    private IdleListener callback;
    private boolean scheduled = false;
    private boolean active = true;
    /**
     * Bound to the main looper, so onTimeout runs on the main thread.
     * removeCallbacksAndMessages(null) clears every pending post on this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean enabled = true;

    public TimeoutIdleStrategy() {
        this(30000);
    }

    public TimeoutIdleStrategy(long timeoutMs) {
        // A non-positive value, such as 0 or -5, falls back to 30000.
        this.timeout = timeoutMs > 0 ? timeoutMs : 30000;
    }

    @Override
    public IdleListener callback() {
        return callback;
    }

    @Override
    public void destroy() {
        reset();
    }

    @Override
    public long getTimeout() {
        // A fixed 2000, independent of the timeout field.
        return 2000;
    }

    @Override
    public void setCallback(IdleListener callback) {
        this.callback = callback;
    }

    private void onTimeout() {
        active = false;
        scheduled = false;
        if (callback != null) {
            callback.onIdle();
        }
    }

    @Override
    public void reset() {
        active = true;
        scheduled = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        if (!enabled) {
            handler.removeCallbacksAndMessages(null);
            scheduled = false;
        }
    }

    @Override
    public boolean tick() {
        if (!enabled) {
            return false;
        }

        if (active) {
            if (callback != null) {
                callback.onActive();
            }

            // The scheduled flag keeps later ticks from restarting the timer. After a disable and
            // re-enable it is false again, so the next tick posts a new timer.
            if (!scheduled) {
                scheduled = true;

                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> onTimeout(), timeout);
            }
        }

        return active;
    }
}
