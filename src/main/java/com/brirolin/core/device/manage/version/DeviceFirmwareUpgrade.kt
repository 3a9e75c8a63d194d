/*
 * Queries a device's firmware version and drives one firmware upgrade at a time through backend
 * requests. Each path starts with queryVersionWithOldApi, which reads the device core record,
 * builds the current version and stores the numeric device id in deviceIdInLong for the
 * version-list and version-update requests. startUpgrade arms a timeout, requestUpgrade asks for
 * the new version, and schedulePoll re-reads the current version every 10 seconds until it equals
 * targetVersion. canceled and upgradeRun let cancelUpgrade, the timeout or a newer start silence
 * callbacks still in flight.
 */
package com.brirolin.core.device.manage.version

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.util.Consumer
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.tg.appcommon.android.TgLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import devicecore.DeviceCoreQuery

class DeviceFirmwareUpgrade(private val deviceId: String) {

    private companion object {
        private const val TAG = "DeviceFirmwareUpgrade_"

        private const val PATH_QUERY_VERSION = "version/version_list"
        private const val PATH_REQUEST_UPGRADE = "version/version_update"
    }

    /**
     * Limit for a whole upgrade, read when startUpgrade arms the timeout: 3 * 60 * 1000 = 180000
     * ms, room for about 18 polls at the 10-second interval.
     */
    var timeoutMillis = 3 * 60 * 1000L

    /**
     * Polling and timeout use separate handlers so schedulePoll can clear its pending poll without
     * removing the pending timeout.
     */
    private val pollingHandler = Handler(Looper.getMainLooper())
    private val timeoutHandler = Handler(Looper.getMainLooper())
    private var canceled = true
    /**
     * Bumped by every cancelUpgrade; startUpgrade captures it so an id-query answer arriving after
     * a cancel, timeout or newer start is dropped.
     */
    private var upgradeRun = 0

    /**
     * Written by each successful queryVersionWithOldApi; 0 when the record has no id, which
     * startUpgrade treats as failure.
     */
    private var deviceIdInLong = 0
    private var targetVersion: String = ""

    /**
     * The old-API query runs first because it sets deviceIdInLong, which the version-list request
     * sends. A failed request, null parse or empty version falls back to the old-API result, so
     * the consumer still gets the current version with no available upgrade; only a failed old-API
     * query yields an error.
     */
    fun queryVersion(consumer: Consumer<Resp<FirmwareVersion>>) {
        TgLogger.infoWithProcess(TAG, "[queryVersion] deviceId = $deviceId")

        queryVersionWithOldApi { resOldApi ->
            if (resOldApi.success) {
                val builder = RequestFactory.newBlankBuilder()
                    .setPath(PATH_QUERY_VERSION)
                    .putParam("device_id", deviceIdInLong.toString())
                builder.post { response ->
                    if (response.isSuccess()) {
                        val availableOldApi = response.parse(AvailableVersionOldApi::class.java)
                        // A null parse result counts as no upgrade offered.
                        if (availableOldApi == null) {
                            // 还没有
                            consumer.accept(resOldApi)
                        } else {
                            // 新版本
                            if (!TextUtils.isEmpty(availableOldApi.version)) {
                                val available = AvailableVersion(
                                    version = availableOldApi.version,
                                    downloadUrl = availableOldApi.downloadUrl,
                                    fileSize = availableOldApi.fileSize,
                                    md5 = availableOldApi.md5,
                                    upgradeDesc = availableOldApi.upgradeDesc
                                )
                                consumer.accept(
                                    Resp.success(FirmwareVersion(resOldApi.data?.current, available))
                                )
                            } else {
                                // TextUtils.isEmpty treats a null version as empty too.
                                consumer.accept(resOldApi)
                            }
                        }
                    } else {
                        consumer.accept(resOldApi)
                    }
                }
            } else {
                consumer.accept(resOldApi)
            }
        }
    }

    /**
     * Cancels any run in progress first, so only one timeout and one polling loop exist. Results
     * reach the callback from the timeout, the id query, requestUpgrade or polling.
     */
    fun startUpgrade(firmwareVersion: FirmwareVersion, callback: Consumer<Ret>) {
        cancelUpgrade()

        canceled = false
        // cancelUpgrade above has already moved the counter past every earlier run.
        val run = upgradeRun
        timeoutHandler.postDelayed({
            cancelUpgrade()
            callback.accept(Ret.error(-1, "upgrade timeout"))
        }, timeoutMillis)

        // Refreshes deviceIdInLong before the upgrade request sends it.
        queryVersionWithOldApi { resOldId ->
            if (run != upgradeRun) {
                TgLogger.infoWithProcess(TAG, "[startUpgrade] ignore")
            } else if (resOldId.success && deviceIdInLong != 0) {
                requestUpgrade(firmwareVersion, callback)
            } else {
                cancelUpgrade()
                callback.accept(Ret.error(-1, "failed to query id"))
            }
        }
    }

    /**
     * Removes pending poll and timeout callbacks; the flag and counter make answers already in
     * flight be ignored.
     */
    fun cancelUpgrade() {
        canceled = true
        upgradeRun++
        pollingHandler.removeCallbacksAndMessages(null)
        timeoutHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Answers and errors arrive on the main thread. The response must hold a list of exactly one
     * object, read as a FirmwareVersion with no available upgrade; missing keys become 0 or an
     * empty string rather than errors.
     */
    private fun queryVersionWithOldApi(consumer: Consumer<Resp<FirmwareVersion>>) {
        TgLogger.infoWithProcess(TAG, "[queryVersionWithOldApi] ...")

        DeviceCoreQuery.queryBasicPage(1, 1, "", deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: RxResponse<JsonObject> ->
                if (response.isSuccess) {
                    val resp = response.content
                    if (resp == null) {
                        consumer.accept(Resp.error(-1, "no resp"))
                    } else {
                        val list: JsonArray? =
                            if (resp.has("list")) resp["list"].asJsonArray else null
                        if (list == null || list.size() != 1) {
                            consumer.accept(Resp.error(-1, "json arr not legal"))
                        } else {
                            val element = list[0]?.asJsonObject
                            if (element == null) {
                                consumer.accept(Resp.error(-1, "no resp"))
                            } else {
                                // Stored before the consumer runs, so callers reading
                                // deviceIdInLong in their callback see this record's value.
                                deviceIdInLong =
                                    if (element.has("id")) element["id"].asInt else 0
                                val firmwareId =
                                    if (element.has("firmware_id")) element["firmware_id"].asString else ""
                                val currentVersion =
                                    if (element.has("current_version")) element["current_version"].asString else ""
                                val current =
                                    CurrentVersion(firmwareId, currentVersion)
                                val firmwareVersion = FirmwareVersion(current = current, available = null)
                                TgLogger.infoWithProcess(
                                    TAG,
                                    "[queryVersionWithOldApi] resp = $firmwareVersion"
                                )
                                consumer.accept(Resp.success(firmwareVersion))
                            }
                        }
                    }
                } else {
                    TgLogger.infoWithProcess(
                        TAG,
                        "[queryVersionWithOldApi] error ${response.errorCode}, ${response.errorMsg}"
                    )
                    // Backend failures pass their own code through; stream exceptions reach the
                    // error lambda below with code -1.
                    consumer.accept(
                        Resp.error(
                            response.errorCode,
                            response.errorMsg ?: ""
                        )
                    )
                }
            }, { error ->
                consumer.accept(Resp.error(-1, "Local Error : ${error.message}"))
            })
    }

    /**
     * A successful post only means the backend accepted the request, so polling then waits for the
     * device to report the new version. Any failure cancels the run and reports the backend code,
     * or -1 when none is given.
     */
    private fun requestUpgrade(firmwareVersion: FirmwareVersion, consumer: Consumer<Ret>) {
        val available = firmwareVersion.available
        if (available == null) {
            cancelUpgrade()
            TgLogger.infoWithProcess(TAG, "[requireUpgrade] error: no upgrade available")
            consumer.accept(Ret.error(-1, "no upgrade available"))
        } else {
            targetVersion = available.version ?: ""
            TgLogger.infoWithProcess(TAG, "[requireUpgrade] available = $available")
            TgLogger.infoWithProcess(TAG, "[requireUpgrade] deviceId = $deviceId")
            TgLogger.infoWithProcess(TAG, "[requireUpgrade] deviceIdInLong = $deviceIdInLong")
            TgLogger.infoWithProcess(TAG, "[requireUpgrade] targetVersion = $targetVersion")

            val builder = RequestFactory
                .newBlankBuilder()
                .setPath(PATH_REQUEST_UPGRADE)
                .putInt("device_id", deviceIdInLong)
                .putParam("version_no", available.version ?: "")
            builder.post { response: HttpResponse ->
                TgLogger.infoWithProcess(TAG, "[requireUpgrade] response = $response")
                if (response.isSuccess()) {
                    TgLogger.infoWithProcess(TAG, "[requireUpgrade] success: start polling ...")
                    schedulePoll(consumer)
                } else {
                    cancelUpgrade()
                    TgLogger.infoWithProcess(
                        TAG,
                        "[requireUpgrade] error: ${response.code}, ${response.message}"
                    )
                    consumer.accept(
                        Ret.error(
                            response.code ?: -1,
                            response.message ?: "failed, no detail from backend"
                        )
                    )
                }
            }
        }
    }

    /**
     * Each unmatched answer, failed queries included, schedules the next check, until the versions
     * match, cancelUpgrade runs or the timeout fires. Clearing the handler first keeps at most one
     * poll pending.
     */
    private fun schedulePoll(consumer: Consumer<Ret>) {
        val pollingIntervalMs = 10 * 1000L
        TgLogger.infoWithProcess(TAG, "[polling] perform in $pollingIntervalMs ms")
        pollingHandler.removeCallbacksAndMessages(null)
        pollingHandler.postDelayed({
            if (canceled) {
                TgLogger.infoWithProcess(TAG, "[polling] been canceled.")
            } else {
                // canceled is checked again in the answer because a cancel can land while this
                // query is in flight.
                queryVersionWithOldApi { resp ->
                    if (canceled) {
                        TgLogger.infoWithProcess(TAG, "[polling][onResponse] ignore")
                    } else {
                        TgLogger.infoWithProcess(TAG, "[polling][onResponse] $resp")
                        val current = if (resp.success) resp.data?.current else null
                        // Example: with targetVersion "1.2.0", an answer of "1.1.9" or a failed
                        // query schedules another check in 10 s, while "1.2.0" ends the run.
                        if (current?.version != null && current.version == targetVersion) {
                            // cancelUpgrade runs before the callback, so the timeout cannot also
                            // fire for this run.
                            TgLogger.infoWithProcess(TAG, "[polling][onResponse] SUCCESS")
                            // 升级完成
                            cancelUpgrade()
                            targetVersion = ""
                            consumer.accept(Ret.success())
                        } else {
                            // 继续轮询
                            TgLogger.infoWithProcess(TAG, "[polling][onResponse] retry later.")
                            schedulePoll(consumer)
                        }
                    }
                }
            }
        }, pollingIntervalMs)
    }

}
