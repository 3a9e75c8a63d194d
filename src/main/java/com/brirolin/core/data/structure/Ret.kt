/*
 * Immutable result holding a success flag, plus an error code and message on failure.
 */
package com.brirolin.core.data.structure

data class Ret(val success: Boolean, val code: Int = 0, val message: String = "") {
    companion object {
        fun success() = Ret(true)
        fun error(code: Int, msg: String) = Ret(false, code, msg)
    }
}
