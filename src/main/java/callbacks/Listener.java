package callbacks;

/**
 * Listener - a general callback.
 */
public interface Listener {
    /**
     * Callback on start.
     */
    void start();
    /**
     * Callback on end.
     */
    void stop();
}
