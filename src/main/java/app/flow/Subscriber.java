/*
 * Callback contract for receiving a subscription, items, an error, or completion.
 */
package app.flow;

/**
 * A Subscriber interface.
 */
public interface Subscriber<T> {

    void onSubscribe(Subscription s);
    void onNext(T t);
    void onError(Throwable t);
    void onComplete();
}
