/*
 * Command id plus optional payload, printed with payload size instead of bytes.
 */
package com.brirolin.core.device.facade

data class Instruction(val id: Int, val data: ByteArray? = null) {
    override fun toString(): String {
        return "Instruction -- id: ${id} , data.size = ${data?.size ?: 0}"
    }
}
