package app.flow;

/**
 * Handle a Subscriber uses to request elements from a Publisher, or to cancel them.
 */
public interface Subscription {

    /**
     * Requests more elements from the {@link Publisher}.
     *
     * @param n the number of elements to request
     */
    void request(long n);

    /**
     * Asks the {@link Publisher} to stop sending data.
     */
    void cancel();
}
