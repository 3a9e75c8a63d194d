package zoom;

/**
 * Told when the user drags the fore-sight marker on picture {@code index} by (dx, dy).
 */
public interface ForeSightListener {
    void onForeSightMove(int index, float dx, float dy);
}
