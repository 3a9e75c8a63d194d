/*
 * Declares an empty final class with no fields or methods.
 */
package com.brirolin.feature.data.structure;

public final class DataStructureMarker {
}
