/*
 * Stand-in for a piece of the BLE library (BluetoothKit, not served by Maven Central) that the app's
 * copy of its search code (app.bluetooth.search) names: whether the radio
 * (the stand-in stubs.ble.BleRadio) is on.
 */
package app.bluetooth.state;

import stubs.ble.BleRadio;

public class BluetoothState {

    public static boolean isBluetoothEnabled() {
        return BleRadio.isEnabled();
    }
}
