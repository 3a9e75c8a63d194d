package com.brirolin.core.media.render

/**
 * How the device's sound is played: as media, or as a call (voice stream with echo handling).
 */
enum class AudioOutputMode {
    MODE_NORMAL,
    MODE_IN_COMMUNICATION
}
