/*
 * One callback with no arguments, for a media format change.
 */
package com.tg.data.media;

public interface OnMediaFormatChangedListener {
    void onMediaFormatChanged();
}
