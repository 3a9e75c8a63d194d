/*
 * Holds a mutable scan prefix, defaulting to AICAM, and its underscore-suffixed form.
 */
package com.brirolin.module.core.wifi.scan

object WifiScanPrefix {

    private const val DEFAULT_PREFIX = "AICAM"

    var prefix = DEFAULT_PREFIX

    fun getPrefixWithUnderscore(): String {
        return "${prefix}_"
    }

}
