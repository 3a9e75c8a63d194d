package com.brirolin.base.toolkit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks classes and members whose names must survive shrinking (read by reflection, JSON or JNI).
 */
@Retention(RetentionPolicy.CLASS)
public @interface NotProguard {
}
