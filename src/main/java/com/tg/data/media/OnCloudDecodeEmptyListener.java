/*
 * One callback with no arguments, for an empty cloud decode.
 */
package com.tg.data.media;

public interface OnCloudDecodeEmptyListener {
    void onCloudDecodeEmpty();
}
