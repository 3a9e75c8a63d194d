/*
 * Stand-in for Google Maps (play-services-maps), which no registry here serves: only the members
 * the app calls. The map is a plain view keeping its camera, markers, circles and lines as state;
 * it draws no tiles.
 */
package com.google.android.gms.maps;

import android.os.Bundle;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraMoveListener { void onCameraMove(); }

    public interface OnCameraIdleListener { void onCameraIdle(); }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private boolean myLocationEnabled;
    private MapStyleOptions style;
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;
    private OnCameraMoveStartedListener moveStartedListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    /**
     * The three camera listeners run synchronously inside this call, in the order started, move,
     * idle, whereas the library delivers them later on the main thread.
     */
    public void moveCamera(CameraUpdate update) {
        if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        camera = update.move.apply(camera, view.getWidth(), view.getHeight());
        if (moveListener != null) moveListener.onCameraMove();
        if (idleListener != null) idleListener.onCameraIdle();
    }

    public CameraPosition getCameraPosition() { return camera; }

    public UiSettings getUiSettings() { return uiSettings; }

    public Projection getProjection() { return new Projection(camera, view.getWidth(), view.getHeight()); }

    /**
     * Only stores the flag, unlike the library, which throws SecurityException when location
     * permission has not been granted.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    /**
     * Returns true for any non-null style without parsing it, unlike the library, which returns
     * false when the style cannot be applied.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return style != null;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) { moveListener = listener; }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) { idleListener = listener; }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { moveStartedListener = listener; }

    Bundle save() {
        Bundle b = new Bundle();
        b.putDouble("lat", camera.target.latitude);
        b.putDouble("lng", camera.target.longitude);
        b.putFloat("zoom", camera.zoom);
        b.putFloat("bearing", camera.bearing);
        return b;
    }

    void restore(Bundle b) {
        camera = new CameraPosition(new LatLng(b.getDouble("lat"), b.getDouble("lng")), b.getFloat("zoom"), 0, b.getFloat("bearing"));
    }
}
