/*
 * A stand-in for the ObjectBox database (io.objectbox), whose JVM native library is not served for
 * every platform the tests run on: an in-memory store with the members the app calls.
 */
package io.objectbox;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one Box per entity class of its model.
 */
public class BoxStore {
    private final String name;
    private final List<Class<?>> entities;
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();

    BoxStore(BoxStoreBuilder builder) {
        this.name = builder.name;
        this.entities = builder.entities;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            if (!entities.contains(entityClass)) {
                throw new IllegalArgumentException(entityClass + " is not a known entity of store " + name);
            }
            box = new Box<>(entityClass);
            boxes.put(entityClass, box);
        }
        return box;
    }
}
