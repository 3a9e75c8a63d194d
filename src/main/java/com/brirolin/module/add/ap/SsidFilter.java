/*
 * Decides whether an SSID counts as a device access point.
 */
package com.brirolin.module.add.ap;

@Deprecated
public interface SsidFilter {
    boolean accepts(String SSID);
}
