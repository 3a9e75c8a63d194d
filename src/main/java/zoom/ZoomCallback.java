package zoom;

/**
 * Told by the zoom control (buttons and slider) what zoom the user asks for: a step or stop
 * command with a level from 0 to 1, the position against the optical/digital border, and a slider
 * position to apply to the picture.
 */
public interface ZoomCallback {
    void notifyZoom(int direction, float zoomLevel, boolean isSeekbar, int index);

    void notifyBorder(float borderFactor, float progress, int index);

    void applyZoom(float progress, int index);
}
