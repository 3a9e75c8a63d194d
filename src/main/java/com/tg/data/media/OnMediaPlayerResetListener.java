/*
 * One callback with no arguments, for a media player reset.
 */
package com.tg.data.media;

public interface OnMediaPlayerResetListener {
    void onMediaPlayerReset();
}
