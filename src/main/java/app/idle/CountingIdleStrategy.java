/*
 * Stays active for a fixed number of ticks. Each enabled tick increments a counter and reports
 * active until the counter reaches maxCount, and an optional listener is told each outcome. reset
 * and destroy both zero the counter. getTimeout only reports the configured value, which tick
 * never reads.
 */
package app.idle;

public class CountingIdleStrategy implements IdleStrategy {

    private int timeout = 3000;
    private int maxCount = 10;
    private int count = 0;
    private IdleListener listener;
    private boolean enabled = true;

    @Override
    public boolean tick() {
        // While disabled the counter is left untouched and the listener hears onIdle on every
        // tick.
        if (!enabled) {
            if (listener != null) {
                listener.onIdle();
            }

            return false;
        }

        count++;

        // With the default maxCount of 10, ticks 1 to 9 return true and tick 10 and later return
        // false until reset.
        boolean keepActive = count < maxCount;

        if (listener != null) {
            if (keepActive) {
                listener.onActive();
            } else {
                listener.onIdle();
            }
        }

        return keepActive;
    }

    @Override
    public IdleListener callback() {
        return this.listener;
    }

    @Override
    public void destroy() {
        count = 0;
    }

    @Override
    public void reset() {
        count = 0;
    }

    @Override
    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public void setCallback(IdleListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
