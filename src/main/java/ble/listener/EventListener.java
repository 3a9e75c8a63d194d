/*
 * Base for named listeners that accept events only through the worker handler.
 */
package ble.listener;

public abstract class EventListener extends HandlerCallback {

    public abstract String getName();

    /**
     * Forbid illegal access
     */
    @Override
    public final void onMainEvent(Object... values) {
        throw new UnsupportedOperationException();
    }
}
