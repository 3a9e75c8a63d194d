/*
 * Looks up recorded time spans for one day on the device's storage. queryRecords resets state and
 * asks the camera for that date's list. Replies come back through the listener registered on
 * commandSender at construction. Replies are parsed into segments until the parser reports the
 * end; the segments then become absolute start and end millisecond pairs, passed to the stored
 * callback as a success or a no-record error.
 */
package com.brirolin.core.media.source.impl.local

import android.text.TextUtils
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.TimeUtils
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Instruction
import com.tg.appcommon.android.TgLogger

class RecordQuerySource(private val deviceFacade: DeviceFacade) {
	/**
	 * Both fields are epoch milliseconds, made from the day's midnight plus a segment's second
	 * offsets.
	 */
	data class Index(val start: Long, val end: Long)
	/**
	 * 查询结果回调
	 */
	private var callback: Consumer<Resp<List<Index>>>? = null
	/**
	 * Collects parsed records across several device replies for one query; only queryRecords
	 * clears it.
	 */
	private val segments = ArrayList<PlaybackRecordParser.PlaybackRecord>()
	/**
	 * Stays empty until the first query, and replies are ignored while it is empty.
	 */
	private var date = ""

	init {
		// Registered once for the object's lifetime, so every instruction the sender delivers
		// passes through onReceiveInstruction.
		deviceFacade.commandSender.addListener {
			onReceiveInstruction(it)
		}
	}


    /**
     * @param date 日期字符串，格式为 yyyy-MM-dd
     * @param consumer 返回时间轴列表或者错误
     */
    fun queryRecords(date: String, consumer: Consumer<Resp<List<Index>>>) {
        TgLogger.infoWithProcess(TAG, "[query] $date")
        // When disconnected, the consumer gets error -1 at once, and the previous callback, date
        // and segments are kept.
        if (deviceFacade.isCameraConnected()) {
            segments.clear()
            callback = consumer
            this.date = date
            deviceFacade.camera?.playback_GetRecordList(date)
        } else {
            TgLogger.infoWithProcess(TAG, "[query] not connected")
            consumer.accept(Resp.error(-1, "device no connected!"))
        }
    }

	/**
	 * Only replies with this instruction id are handled, and only after a query has set both date
	 * and callback.
	 */
	private fun onReceiveInstruction(instr: Instruction) {
		if (instr.id == 0x8001) {
			val queryDate = this.date
			if (!TextUtils.isEmpty(queryDate) && this.callback != null) {
                if (instr.data == null) {
                    callback?.accept(Resp.error(-1, "device response data null"))
                } else {
                    TgLogger.infoWithProcess(TAG, "[onReceiveInstruction] ${instr.data?.size} bytes")
                    // The parser appends into segments. A false result leaves them in place and
                    // waits for further replies to complete the list.
                    val hasLast: Boolean = PlaybackRecordParser.parseRecords(queryDate, instr.data, this.segments)
                    if (hasLast) {
                        if (this.segments.size > 0) {
                            // Midnight of the queried day in milliseconds, parsed with TimeUtils.
                            // A segment with startTime 3600 and endTime 7200 becomes
                            // midnight+3600000 to midnight+7200000.
                            val dayToMillis = TimeUtils.parseToMillis(
                                String.format("%s 00:00:00", queryDate),
                                "yyyy-MM-dd HH:mm:ss"
                            )
                            val list: MutableList<Index> = ArrayList()
                            for (seg in this.segments) {
                                list.add(
                                    Index(
                                        dayToMillis + seg.startTime * 1000,
                                        dayToMillis + seg.endTime * 1000
                                    )
                                )
                            }
                            TgLogger.infoWithProcess(
                                TAG,
                                "[onReceiveInstruction] response with " + list.size + " "
                            )
                            if (this.callback != null) {
                                this.callback!!.accept(Resp.success(list))
                            }
                        } else {
                            if (this.callback != null) {
                                // A complete reply with no segments gives NO_RECORD_CODE, not an
                                // empty success list, so callers can tell "no recordings" from
                                // other failures.
                                this.callback!!.accept(Resp.error(NO_RECORD_CODE, "no record: $queryDate"))
                            }
                        }
                    } else {
                        TgLogger.infoWithProcess(TAG, "[onReceiveInstruction] not ends ")
                    }
                }

			}
		}
	}

	companion object {
		const val TAG = "DeviceStoragePlayback_"

        /**
         * 没有录像
         */
        const val NO_RECORD_CODE = -100
	}
}
