/*
 * Turns a raw device id into an access-point name through a global parser that can be replaced,
 * and logs each result. The default parser keeps ids that already start with AICAM and prefixes
 * all others, so "123" becomes "AICAM_123" and "AICAM_9" stays "AICAM_9".
 */
package com.brirolin.module.core.wifi.scan

import com.tg.appcommon.android.TgLogger

/**
 * ## 设备AP名称解析拼接器
 */
object DeviceApNameStitcher {

    /**
     * ## 设备AP名称解析器
     */
    fun interface Parser {
        /**
         * 输入，是设备原始Id
         * 输出，解析/拼接 后的名称
         */
        fun parse(deviceId: String): String
    }

    class DefaultParser : Parser {
        override fun parse(deviceId: String): String {
            return if (deviceId.startsWith("AICAM")) {
                deviceId
            } else {
                "AICAM_$deviceId"
            }
        }
    }

    const val TAG = "DeviceAccessPointNameStitching_"

    /**
     * ## 全局有效
     */
    var parser: Parser = DefaultParser()

    fun stitchName(deviceId: String): String {
        val ret = parser.parse(deviceId)
        TgLogger.infoWithProcess(TAG, "[parse] deviceId = $deviceId, ret = $ret")
        return ret
    }
}
