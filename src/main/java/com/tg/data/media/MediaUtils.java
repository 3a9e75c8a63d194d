/*
 * Declares an empty final class in this package that has no members.
 */
package com.tg.data.media;

public final class MediaUtils {
}
