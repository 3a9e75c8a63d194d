/*
 * Listener for adapter state changes, delivered as worker events that carry the old and new state
 * ints, which the subclass then receives.
 */
package ble.listener;

import android.bluetooth.BluetoothAdapter;

import com.inuker.bluetooth.library.BluetoothClientImpl;

public abstract class BluetoothStateListener extends EventListener {
    /**
     * 在 workerHandler 所在线程回调蓝牙状态变化
     */
    @Override
    public void onWorkerEvent(Object... values) {
        int oldState = (int) values[0];
        int newState = (int) values[1];
        // The search is stopped before the subclass callback runs, so the subclass is told of the
        // off or turning-off state only after the stop has been requested.
        if (newState == BluetoothAdapter.STATE_OFF || newState == BluetoothAdapter.STATE_TURNING_OFF) {
            BluetoothClientImpl.getInstance(null).stopSearch();
        }
        onBluetoothStateChanged(oldState, newState);
    }

    public abstract void onBluetoothStateChanged(int oldState, int newState);

    @Override
    public String getName() {
        return "BluetoothStateChangeListener";
    }
}
