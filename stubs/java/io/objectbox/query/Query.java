/*
 * A stand-in for the ObjectBox database (io.objectbox), whose JVM native library is not served for
 * every platform the tests run on: an in-memory store with the members the app calls.
 */
package io.objectbox.query;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

/**
 * A built query; each call runs it against the box's current contents, in id order.
 */
public class Query<T> {
    private final Box<T> box;
    private final List<QueryBuilder.Condition<T>> conditions;

    Query(Box<T> box, List<QueryBuilder.Condition<T>> conditions) {
        this.box = box;
        this.conditions = conditions;
    }

    public List<T> find() {
        List<T> out = new ArrayList<>();
        for (T entity : box.all()) {
            if (matches(entity)) {
                out.add(entity);
            }
        }
        return out;
    }

    public T findFirst() {
        List<T> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return find().size();
    }

    /**
     * Removes the matching objects; returns how many.
     */
    public long remove() {
        List<T> found = find();
        box.remove(found);
        return found.size();
    }

    /**
     * Releases the query; the in-memory store holds nothing for it.
     */
    public void close() {
    }

    private boolean matches(T entity) {
        for (QueryBuilder.Condition<T> c : conditions) {
            if (!c.matches(entity)) {
                return false;
            }
        }
        return true;
    }
}
