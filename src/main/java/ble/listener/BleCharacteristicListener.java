/*
 * Listener that unpacks a four-value worker event into a characteristic-change callback. The
 * sender must pass the MAC, service UUID, characteristic UUID and value bytes in that order.
 */
package ble.listener;

import java.util.UUID;

public abstract class BleCharacteristicListener extends EventListener {

    public abstract void onCharacteristicChanged(String mac, UUID service, UUID character, byte[] value);

    @Override
    public void onWorkerEvent(Object... values) {
        onCharacteristicChanged((String) values[0], (UUID) values[1], (UUID) values[2], (byte[]) values[3]);
    }

    @Override
    public String getName() {
        return "BleCharacterChangeListener";
    }
}
