/*
 * Wraps class, field and method lookups, static field reads and method calls. Each checked failure
 * comes out as an unchecked IllegalStateException with the cause attached, so callers need no try
 * blocks.
 */
package reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers. Lookups that fail throw IllegalStateException carrying the cause.
 */
public final class ReflectUtils {

    public static Class<?> forName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Field getField(Class<?> clazz, String name) {
        try {
            // getDeclaredField sees only fields declared on clazz itself, not inherited ones, and
            // getDeclaredMethod below works the same way.
            return clazz.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            return clazz.getDeclaredMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads a static field.
     */
    public static Object getFieldValue(Field field) {
        try {
            // The null receiver limits this to static fields. setAccessible is never called, so
            // reading an inaccessible field ends in IllegalStateException.
            return field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object invokeStatic(Method method, Object receiver, Object... args) {
        try {
            // Catching Exception also wraps InvocationTargetException, so an exception thrown by
            // the called method arrives as the cause's cause.
            return method.invoke(receiver, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private ReflectUtils() {
    }
}
