/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth:library is not served by Maven Central): hears the
 * radio turned on or off.
 */
package com.inuker.bluetooth.library.connect.listener;

public abstract class BluetoothStateListener {

    public abstract void onBluetoothStateChanged(boolean openOrClosed);
}
