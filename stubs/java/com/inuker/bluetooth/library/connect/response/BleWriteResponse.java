/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth:library is not served by Maven Central): the answer
 * to a request on a device link (code 0 = success).
 */
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {

    void onResponse(int code);
}
