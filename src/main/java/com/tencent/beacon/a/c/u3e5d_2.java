/*
 * Declares an empty final class with no fields or methods.
 */
package com.tencent.beacon.a.c;

public final class u3e5d_2 {}
