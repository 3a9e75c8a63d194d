package app.flow;

/**
 * A Publisher interface.
 */
public interface Publisher<T> {
    /**
     * Subscribes the given {@link Subscriber} to this {@link Publisher}.
     *
     * @param s the {@link Subscriber} that will receive signals from this {@link Publisher}
     */
    void subscribe(Subscriber<? super T> s);
}
