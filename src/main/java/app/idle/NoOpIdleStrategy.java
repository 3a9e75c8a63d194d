/*
 * Never goes idle on its own: tick only returns the enabled flag. Listener, reset and destroy
 * calls do nothing, callback is always null and getTimeout is a fixed 3000.
 */
package app.idle;

public class NoOpIdleStrategy implements IdleStrategy {

    private boolean enabled = true;

    @Override
    public IdleListener callback() {
        return null;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void reset() {
    }

    @Override
    public long getTimeout() {
        return 3000;
    }

    @Override
    public void setCallback(IdleListener callback) {
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean tick() {
        return enabled;
    }
}
