/*
 * Contract for deciding, tick by tick, whether work stays active, with an optional listener
 * notified of idle and active states.
 */
package app.idle;

public interface IdleStrategy {
    interface IdleListener {
        void onIdle();

        void onActive();
    }

    IdleListener callback();

    void destroy();

    void reset();

    long getTimeout();

    void setCallback(IdleListener l);

    void setEnabled(boolean enabled);

    boolean tick();
}
