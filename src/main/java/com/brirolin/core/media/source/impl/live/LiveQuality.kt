package com.brirolin.core.media.source.impl.live

/**
 * Live picture quality, sent to the device as the quality code of command 800 (1 the first, i.e.
 * highest, of the device's resolutions; see DefinitionHelper).
 */
enum class LiveQuality(private val code: Int) {
    MAX(1);

    fun asInstructionValue(): Int = code
}
