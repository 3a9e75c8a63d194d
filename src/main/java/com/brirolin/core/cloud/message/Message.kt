/*
 * Holds one message parsed by Gson and turns its start and end times into a cloud storage playback
 * range.
 */
package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource

data class Message(
    @SerializedName("id")
    var id: String? = "",

    @SerializedName("ossid")
    var storageId: String? = "",

    @SerializedName("time")
    var startTime: Long? = 0L,

    @SerializedName("end_time")
    var endTime: Long? = 0L,

    @SerializedName("image")
    var image: String? = "",

    @SerializedName("thumbnail")
    var thumbnail: String? = "",

    @SerializedName("can_play")
    var containsVideo: Boolean? = null,

    @SerializedName("tag")
    var event: Event? = null
) {
    // Uses a 30 second range when the end time is missing or not after the start time.
    fun toTimeRange(): CloudStorageMediaSource.DataSource {
        // A null start is read as 0, so the range then begins at zero.
        val start = this.startTime ?: 0L
        val end = this.endTime ?: 0L
        // For example, start 5000 with end 0 gives end 35000, while start 5000 with end 9000 keeps
        // 9000.
        val finalEnd = if (end <= start) start + 30 * 1000L else end
        // storageId is passed through unchanged, even when null.
        return CloudStorageMediaSource.DataSource(start, finalEnd, storageId)
    }

    private companion object

}
