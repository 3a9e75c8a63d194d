/*
 * Gson-mapped record of one cloud recording: mode, start and end times, storage id, thumbnail and
 * optional event. toDataSource turns it into the playback range that CloudStorageMediaSource uses.
 */
package com.brirolin.core.media.source.impl.cloud

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard
import com.brirolin.core.cloud.message.Event

@NotProguard
data class CloudRecord(
    /**
     * 录制模式
     * @see RECORD_MODE_CONTINUOUS
     * @see RECORD_MODE_INCIDENT
     */
    @SerializedName("recording_mode")
    var recordMode: String? = "",

    /**
     * 开始时间
     */
    @SerializedName("start_time")
    var startTime: Long? = 0,

    /**
     * 结束时间
     */
    @SerializedName("end_time")
    var endTime: Long? = 0,

    /**
     * 云录关联的存储空间 ossid
     */
    @SerializedName("ossid")
    var storageId: String? = "",

    /**
     * 缩略图
     */
    @SerializedName("thumbnail")
    var thumbnail: String? = "",

    @SerializedName("event")
    var event: Event? = null
) {
    companion object {
        /** 连续录制 */
        const val RECORD_MODE_CONTINUOUS = "CONTINUOUS"

        /** 事件录制 */
        const val RECORD_MODE_INCIDENT = "INCIDENT"

        /** 事件时长 30s */
        private const val DEFAULT_EVENT_DURATION = 30000L
    }

    /**
     * Null times count as 0. If end is not after start, the range is start plus 30000. For
     * example, start 5000 and end 5000 give the range 5000 to 35000.
     */
    fun toDataSource(): CloudStorageMediaSource.DataSource {
        val start = startTime ?: 0L
        val end = endTime ?: 0L
        return CloudStorageMediaSource.DataSource(
            start, if (end > start) end else start + DEFAULT_EVENT_DURATION, storageId
        )
    }

    /**
     * Exact, case-sensitive match; a null or empty mode gives false.
     */
    fun isIncidentMode(): Boolean = RECORD_MODE_INCIDENT == recordMode

}
