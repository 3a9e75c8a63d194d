/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth:library is not served by Maven Central): hears a
 * link to one device come up (STATUS_CONNECTED 0x10) or go down (STATUS_DISCONNECTED 0x20).
 */
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {

    public abstract void onConnectStatusChanged(String mac, int status);
}
