/*
 * Base output contract that lets callers check readiness and request a flush.
 */
package app.io;

public interface Sink {
    boolean isReady();

    void flush();
}
