/*
 * A stand-in for the ObjectBox database (io.objectbox), whose JVM native library is not served for
 * every platform the tests run on: an in-memory store with the members the app calls.
 */
package io.objectbox;

import java.util.Arrays;
import java.util.List;

/**
 * Builds a BoxStore for the entity classes of one model (the generated MyObjectBox names them).
 */
public class BoxStoreBuilder {
    final List<Class<?>> entities;
    String name = "objectbox";
    int maxReaders;

    public BoxStoreBuilder(Class<?>... entities) {
        this.entities = Arrays.asList(entities);
    }

    /**
     * The real store puts its files under the context's files directory; this one keeps all in
     * memory, so it only checks a context is given.
     */
    public BoxStoreBuilder androidContext(Object context) {
        if (context == null) {
            throw new NullPointerException("Context may not be null");
        }
        return this;
    }

    public BoxStoreBuilder name(String name) {
        this.name = name;
        return this;
    }

    public BoxStoreBuilder maxReaders(int maxReaders) {
        this.maxReaders = maxReaders;
        return this;
    }

    public BoxStore build() {
        return new BoxStore(this);
    }
}
