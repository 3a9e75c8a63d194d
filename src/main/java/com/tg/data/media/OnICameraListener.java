/*
 * Receives IO-control replies by type, and connection state changes.
 */
package com.tg.data.media;

public interface OnICameraListener {
    void receiveIOCtrlData(int type, byte[] data);

    void receiveUpdateConnectStates(int state);
}
