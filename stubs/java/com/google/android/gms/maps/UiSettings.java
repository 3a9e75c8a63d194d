/*
 * Stand-in for Google Maps (play-services-maps), which no registry here serves: only the members
 * the app calls. The map is a plain view keeping its camera, markers, circles and lines as state;
 * it draws no tiles.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls = true, myLocationButton = true, gestures = true;

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }

    public void setAllGesturesEnabled(boolean enabled) { gestures = enabled; }

    public boolean isZoomControlsEnabled() { return zoomControls; }

    public boolean isMyLocationButtonEnabled() { return myLocationButton; }

    public boolean isScrollGesturesEnabled() { return gestures; }
}
