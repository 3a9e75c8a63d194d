/*
 * A stand-in for the ObjectBox database (io.objectbox), whose JVM native library is not served for
 * every platform the tests run on: an in-memory store with the members the app calls.
 */
package io.objectbox;

/**
 * A stored field of an entity, named in query conditions (the generated Entity_ classes hold one
 * per field the app queries).
 */
public class Property<ENTITY> {
    public final Class<ENTITY> entity;
    public final String name;

    public Property(Class<ENTITY> entity, String name) {
        this.entity = entity;
        this.name = name;
    }
}
