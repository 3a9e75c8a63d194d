/*
 * Deletes .xlog files whose names end in a yyyyMMdd date after a double underscore once that date
 * is more than three days old, then logs the .xlog files left in each directory. Each directory is
 * handled on its own: a missing directory or one with no .xlog files is skipped. Names that do not
 * split into exactly two parts on "__" are kept.
 */
package com.brirolin.module.log

import com.brirolin.base.toolkit.TimeUtils
import com.tg.appcommon.android.TgLogger
import java.io.File

/**
 * xlog清理功能
 *   * 如果日志文件超过一定时长，删除它
 *
 */
object XLogCleaner {



    private const val TAG = "XLogCleaner_"

    /**
     * Three days in milliseconds, 259,200,000; the final Long factor makes the product a Long.
     */
    private const val THREE_DAYS = 24 * 60 * 60 * 1000 * 3L

    // 删除 格式如 xxx_xxx_xxxx__yyyyMMdd.xlog 的文件， 这个日期到当前时间大于3天
    fun cleanDirs(dirList: List<File>) {
        val currentMillis = System.currentTimeMillis()
        TgLogger.infoWithProcess(TAG, "[execute] currentMillis  = $currentMillis")
        dirList.forEach { dir: File ->
            TgLogger.infoWithProcess(TAG, "[execute] handle dir = ${dir.name}")
            if (!dir.exists()) {
                TgLogger.infoWithProcess(TAG, "[execute]     not exist.")
                return@forEach
            }
            val fileArray = dir.listFiles { file: File? ->
                isXlogFile(file)
            }
            if ((fileArray?.size ?: 0) == 0) {
                TgLogger.infoWithProcess(TAG, "[execute]     no log.")
                return@forEach
            }
            fileArray?.forEach {
                TgLogger.infoWithProcess(TAG, "[execute]         handle file: ${it.name}")

                val name = it.name
                val spNameList = name.split("__")
                if (spNameList.size == 2) {
                    val dateMillis = TimeUtils.parseToMillis(spNameList[1], "yyyyMMdd")
                    // If the parse result is not positive, the distance stays 0, so the file is
                    // kept.
                    val distanceMillis = if (dateMillis > 0) {
                        currentMillis - dateMillis
                    } else 0
                    val distance = distanceMillis * 1.0 / (24 * 60 * 60 * 1000L)
                    // Example: a file dated four days back gives about 345,600,000 ms, which is
                    // above the limit, so it is deleted. distance is only the day count written to
                    // the log.
                    if (distanceMillis > THREE_DAYS) {
                        TgLogger.infoWithProcess(TAG, "[execute]             EXPIRED for $distance days")
                        // runCatching keeps a thrown exception from ending the loop; the logged
                        // Result holds delete's boolean or the exception.
                        val deleteRet = runCatching(it::delete)
                        TgLogger.infoWithProcess(TAG, "[execute]                 deleteRet = $deleteRet")
                    } else {
                        TgLogger.infoWithProcess(TAG, "[execute]             not expired, keep.")
                    }
                } else {
                    TgLogger.infoWithProcess(TAG, "[execute]             split not match")
                }
            }
            TgLogger.infoWithProcess(TAG, "[execute]    sub of dir -> ${dir.name}")
            // The directory is listed again after deletion, so only the surviving .xlog files are
            // logged.
            dir.listFiles { file: File? ->
                isXlogFileForSubdir(file)
            }.forEach {
                TgLogger.infoWithProcess(TAG, "[execute]     |_______ ${it.name}")
            }
        }
    }

    private fun isXlogFile(file: File?): Boolean {
        return file?.name?.endsWith(".xlog") ?: false
    }

    private fun isXlogFileForSubdir(file: File?): Boolean {
        return file?.name?.endsWith(".xlog") ?: false
    }
}
