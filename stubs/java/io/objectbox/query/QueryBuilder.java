/*
 * A stand-in for the ObjectBox database (io.objectbox), whose JVM native library is not served for
 * every platform the tests run on: an in-memory store with the members the app calls.
 */
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the conditions of a query; all of them must hold (AND).
 */
public class QueryBuilder<T> {
    private final Box<T> box;
    private final List<Condition<T>> conditions = new ArrayList<>();

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    /**
     * The stored string equals value, ignoring the case of ASCII letters (the two-argument form
     * of the API the app was written for matched case-insensitively).
     */
    public QueryBuilder<T> equal(Property<T> property, String value) {
        conditions.add(entity -> {
            Object v = box.valueOf(entity, property);
            return v == null ? value == null : value != null && asciiEqualsIgnoreCase((String) v, value);
        });
        return this;
    }

    /**
     * The stored integer (long, int, short, byte) equals value.
     */
    public QueryBuilder<T> equal(Property<T> property, long value) {
        conditions.add(entity -> {
            Object v = box.valueOf(entity, property);
            return v instanceof Long && (Long) v == value;
        });
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, new ArrayList<>(conditions));
    }

    private static boolean asciiEqualsIgnoreCase(String a, String b) {
        if (a.length() != b.length()) {
            return false;
        }
        for (int i = 0; i < a.length(); i++) {
            char x = a.charAt(i);
            char y = b.charAt(i);
            if (x != y && lower(x) != lower(y)) {
                return false;
            }
        }
        return true;
    }

    private static char lower(char c) {
        return c >= 'A' && c <= 'Z' ? (char) (c + 32) : c;
    }

    interface Condition<T> {
        boolean matches(T entity);
    }
}
