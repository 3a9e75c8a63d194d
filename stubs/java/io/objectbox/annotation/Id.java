/*
 * A stand-in for the ObjectBox database (io.objectbox), whose JVM native library is not served for
 * every platform the tests run on: an in-memory store with the members the app calls.
 */
package io.objectbox.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the long field that holds an object's id; put assigns one when it is 0.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
