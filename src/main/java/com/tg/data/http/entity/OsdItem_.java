/*
 * Written by hand in place of the class the ObjectBox build step generates from the @Entity
 * classes (the build here has no such step): only the members the app calls.
 */
package com.tg.data.http.entity;

import io.objectbox.Property;

/**
 * The stored fields of OsdItem that queries name.
 */
public final class OsdItem_ {
    public static final Property<OsdItem> uuid = new Property<>(OsdItem.class, "uuid");

    private OsdItem_() {
    }
}
