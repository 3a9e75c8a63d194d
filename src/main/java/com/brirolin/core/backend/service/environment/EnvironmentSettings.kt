package com.brirolin.core.backend.service.environment

/**
 * Debug switch of the SDK, set at start from the stored log switch.
 */
object EnvironmentSettings {
    var debugEnabled = false
}
