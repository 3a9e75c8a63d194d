/*
 * Accepts an SSID that starts with a fixed prefix, compared case-sensitively.
 */
package com.brirolin.module.add.ap;

@Deprecated
public class SsidPrefixFilter implements SsidFilter {
    private String prefix;

    public SsidPrefixFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accepts(String SSID) {
        // A null SSID is rejected; an empty prefix accepts every non-null SSID.
        return SSID != null && SSID.startsWith(this.prefix);
    }
}
