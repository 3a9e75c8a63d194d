/*
 * A stand-in for the ObjectBox database (io.objectbox), whose JVM native library is not served for
 * every platform the tests run on: an in-memory store with the members the app calls.
 */
package io.objectbox;

import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;
import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stored objects of one entity class, keyed by id. Like the database it stands for, it keeps
 * copies of the stored fields: objects read back are new instances, their @Transient fields at
 * their defaults, and changing an object changes nothing stored until it is put again.
 */
public class Box<T> {
    private final Class<T> entityClass;
    private final Field idField;
    private final List<Field> stored = new ArrayList<>();
    private final TreeMap<Long, T> rows = new TreeMap<>();
    private long lastId;

    Box(Class<T> entityClass) {
        this.entityClass = entityClass;
        Field id = null;
        for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isAnnotationPresent(Transient.class)) {
                    continue;
                }
                f.setAccessible(true);
                if (f.isAnnotationPresent(Id.class)) {
                    id = f;
                }
                stored.add(f);
            }
        }
        if (id == null || id.getType() != long.class && id.getType() != Long.class) {
            throw new IllegalArgumentException(entityClass + " has no @Id long field");
        }
        this.idField = id;
    }

    /**
     * Stores the object: a new row when its id is 0 (the id given is written back to the
     * object), else the row with its id. Returns the id.
     */
    public synchronized long put(T entity) {
        long id = getId(entity);
        if (id == 0) {
            id = ++lastId;
            setId(entity, id);
        } else if (id > lastId) {
            lastId = id;
        }
        rows.put(id, copy(entity));
        return id;
    }

    public synchronized void put(Collection<T> entities) {
        if (entities == null) {
            return;
        }
        for (T entity : entities) {
            put(entity);
        }
    }

    public synchronized boolean remove(long id) {
        return rows.remove(id) != null;
    }

    public synchronized boolean remove(T entity) {
        return remove(getId(entity));
    }

    public synchronized void remove(Collection<T> entities) {
        if (entities == null) {
            return;
        }
        for (T entity : entities) {
            remove(entity);
        }
    }

    public synchronized long count() {
        return rows.size();
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    /**
     * Copies of the stored objects, in id order.
     */
    public synchronized List<T> all() {
        List<T> out = new ArrayList<>();
        for (T row : rows.values()) {
            out.add(copy(row));
        }
        return out;
    }

    /**
     * The value of the stored field property names in entity (Long for the integer types).
     */
    public Object valueOf(T entity, Property<T> property) {
        for (Field f : stored) {
            if (f.getName().equals(property.name)) {
                try {
                    Object v = f.get(entity);
                    if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
                        return ((Number) v).longValue();
                    }
                    return v;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(property.name + " is not a stored field of " + entityClass);
    }

    private long getId(T entity) {
        try {
            Object v = idField.get(entity);
            return v == null ? 0 : (Long) v;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void setId(T entity, long id) {
        try {
            idField.set(entity, id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private T copy(T from) {
        try {
            Constructor<T> ctor = entityClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            T to = ctor.newInstance();
            for (Field f : stored) {
                f.set(to, copyValue(f.getType(), f.get(from)));
            }
            return to;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(entityClass + " needs a no-argument constructor", e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object copyValue(Class<?> type, Object v) {
        if (v == null) {
            return null;
        }
        if (v.getClass().isArray()) {
            int n = Array.getLength(v);
            Object out = Array.newInstance(v.getClass().getComponentType(), n);
            System.arraycopy(v, 0, out, 0, n);
            return out;
        }
        if (v instanceof List && type.isAssignableFrom(ArrayList.class)) {
            return new ArrayList<>((List) v);
        }
        if (v instanceof Map && type.isAssignableFrom(HashMap.class)) {
            return new HashMap<>((Map) v);
        }
        return v;
    }
}
