/*
 * Stand-in for Google Maps (play-services-maps), which no registry here serves: only the members
 * the app calls. The map is a plain view keeping its camera, markers, circles and lines as state;
 * it draws no tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Turns the current camera into the next one. */
public final class CameraUpdate {
    interface Move { CameraPosition apply(CameraPosition from, int width, int height); }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
