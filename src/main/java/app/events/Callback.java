/*
 * A single no-argument callback that returns nothing.
 */
package app.events;

public interface Callback {
    void invoke();
}
