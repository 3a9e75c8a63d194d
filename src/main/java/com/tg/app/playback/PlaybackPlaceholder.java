/*
 * An empty final class that has no fields or methods.
 */
package com.tg.app.playback;

public final class PlaybackPlaceholder {
}
