/*
 * Stand-in for Google Play services base (client, results, tasks), which no registry here serves:
 * only the members the app calls.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** A finished task; listeners run on the main thread. */
public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isComplete() { return true; }

    public boolean isSuccessful() { return exception == null; }

    public T getResult() {
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }

    public Exception getException() { return exception; }

    /** The result, or the task's failure when it is of the given type. */
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
        return getResult();
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    /** As addOnCompleteListener(listener); the listener is dropped once the activity is gone. */
    public Task<T> addOnCompleteListener(android.app.Activity activity, OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isDestroyed()) listener.onComplete(this);
        });
        return this;
    }
}
