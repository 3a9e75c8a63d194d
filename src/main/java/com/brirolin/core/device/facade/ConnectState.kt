/*
 * Connection status snapshot handed to observers; only a FAILED state prints its error code and
 * message.
 */
package com.brirolin.core.device.facade

/**
 * 设备连接状态
 */
data class ConnectState(
    val status: Status,
    val errorCode: Int = 0,
    val errorMessage: String = ""
) {
    override fun toString(): String {
        return if (status == Status.FAILED) "FAILED ($errorCode, $errorMessage)" else status.name
    }
}
