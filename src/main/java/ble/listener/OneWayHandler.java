/*
 * Handler base that allows only main-thread events; worker dispatch throws.
 */
package ble.listener;

public abstract class OneWayHandler extends HandlerCallback {

    /**
     * Forbid illegal access
     */
    @Override
    public final void onWorkerEvent(Object... values) {
        throw new UnsupportedOperationException();
    }
}
