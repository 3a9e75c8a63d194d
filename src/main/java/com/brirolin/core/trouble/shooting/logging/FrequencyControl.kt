/*
 * Global switch that decides whether LogUploader.upload applies its two-minute throttle.
 */
package com.brirolin.core.trouble.shooting.logging

object FrequencyControl {
    /**
     * 是否启用频控
     */
    var enabled: Boolean = true
}
