/*
 * Declares an empty final class with no fields or methods.
 */
package com.brirolin.module.core.wifi.scan;

public final class WifiPlaceholderA {

}
