/*
 * Five values naming a device connection's stage, NONE to FAILED.
 */
package com.brirolin.core.device.facade

/**
 * 设备连接状态的阶段
 */
enum class Status {
    NONE,
    CONNECTING,
    SUCCESS,
    RETRYING,
    FAILED
}
