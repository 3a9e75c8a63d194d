/*
 * Wraps a result: success() sets code 0, an empty message and the given data; error() sets the
 * given code and message with null data.
 */
package com.brirolin.core.data.structure

data class Resp<T>(
    val success: Boolean,
    val code: Int? = 0,
    val message: String? = "",
    val data: T? = null
) {

    companion object {
        fun <T> success(data: T): Resp<T> {
            return Resp(true, 0, "", data)
        }

        fun <T> error(code: Int, msg: String): Resp<T> {
            return Resp(false, code, msg, null)
        }
    }
}
