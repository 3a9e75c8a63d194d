package com.brirolin.core.device.talk

import androidx.core.util.Consumer

abstract class AudioTransform {

    /** Converts [pcmDataInput] and calls [emit] to send the result */
    abstract fun process(pcmDataInput: ByteArray)

    /** Pushes data to the output target */
    protected fun emit(pcmData: ByteArray) {
        sink?.accept(pcmData)
    }

    /** Output target */
    var sink: Consumer<ByteArray>? = null

}
