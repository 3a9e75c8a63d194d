package zoom;

/**
 * Told by a zoomable picture when its scale changes, and when zooming (or a tap on the picture)
 * starts or ends.
 */
public interface ZoomListener {
    void onZoomChanged(float zoom);

    void onZoomStateChanged(boolean zooming);
}
