/*
 * One callback with no arguments, for a media scale change.
 */
package com.tg.data.media;

public interface OnMediaScaleChangedListener {
    void onMediaScaleChanged();
}
