/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth:library is not served by Maven Central): the GATT
 * table service discovery found on a device.
 */
package com.inuker.bluetooth.library.model;

import java.util.ArrayList;
import java.util.List;

public class BleGattProfile {

    private final List<BleGattService> services;

    public BleGattProfile(List<BleGattService> services) {
        this.services = new ArrayList<>(services);
    }

    public List<BleGattService> getServices() {
        return services;
    }

    @Override
    public String toString() {
        return services.toString();
    }
}
