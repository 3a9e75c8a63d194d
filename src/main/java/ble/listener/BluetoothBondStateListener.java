/*
 * Listener that unpacks a two-value worker event into a bond-state callback. The values are a MAC
 * string, then a boxed int state.
 */
package ble.listener;

public abstract class BluetoothBondStateListener extends EventListener {

    public abstract void onBondStateChanged(String mac, int bondedState);

    @Override
    public void onWorkerEvent(Object... values) {
        onBondStateChanged((String) values[0], (Integer) values[1]);
    }

    @Override
    public String getName() {
        return "BluetoothBondStateChangeListener";
    }
}
