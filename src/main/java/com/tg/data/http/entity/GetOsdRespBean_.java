/*
 * Written by hand in place of the class the ObjectBox build step generates from the @Entity
 * classes (the build here has no such step): only the members the app calls.
 */
package com.tg.data.http.entity;

import io.objectbox.Property;

/**
 * The stored fields of GetOsdRespBean that queries name.
 */
public final class GetOsdRespBean_ {
    public static final Property<GetOsdRespBean> uuid = new Property<>(GetOsdRespBean.class, "uuid");

    private GetOsdRespBean_() {
    }
}
