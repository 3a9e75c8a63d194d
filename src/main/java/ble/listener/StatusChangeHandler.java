/*
 * Main-thread handler that unpacks a MAC string and a boxed int status into a status callback.
 */
package ble.listener;

public abstract class StatusChangeHandler extends OneWayHandler {

    public abstract void onStatusChanged(String mac, int status);

    @Override
    public void onMainEvent(Object... values) {
        onStatusChanged((String) values[0], (Integer) values[1]);
    }
}
