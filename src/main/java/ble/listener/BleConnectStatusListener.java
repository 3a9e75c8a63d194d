/*
 * Listener that unpacks a two-value worker event into a connection-status callback. The values are
 * a MAC string, then a boxed int status.
 */
package ble.listener;

public abstract class BleConnectStatusListener extends EventListener {

    public abstract void onConnectStatusChanged(String mac, int status);

    @Override
    public void onWorkerEvent(Object... values) {
        onConnectStatusChanged((String) values[0], (Integer) values[1]);
    }

    @Override
    public String getName() {
        return "BleConnectStatusChangeListener";
    }
}
