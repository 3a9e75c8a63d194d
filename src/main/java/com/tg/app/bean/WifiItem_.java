/*
 * Written by hand in place of the class the ObjectBox build step generates from the @Entity
 * classes (the build here has no such step): only the members the app calls.
 */
package com.tg.app.bean;

import io.objectbox.Property;

/**
 * The stored fields of WifiItem that queries name.
 */
public final class WifiItem_ {
    public static final Property<WifiItem> uuid = new Property<>(WifiItem.class, "uuid");

    private WifiItem_() {
    }
}
