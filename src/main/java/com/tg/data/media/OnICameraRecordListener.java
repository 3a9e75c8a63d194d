/*
 * One callback that hands raw recorded bytes to its listener.
 */
package com.tg.data.media;

public interface OnICameraRecordListener {
    void onRecordData(byte[] data);
}
