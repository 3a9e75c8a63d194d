/*
 * Decides whether a push event should ring a video call, and starts the query screen that handles
 * the call. Three maps keep state across calls for the whole process: launch times by uuid,
 * answered moments by uuid, and hang-up moments by device id. recordAnswered and
 * recordHangupMoment must run before the later launchInternal and shouldLaunch checks can see
 * their values. A launch first finishes every open VideoChatScreen, then starts
 * VideoChatQueryActivity. Destination rules registered from outside are tried in order, with
 * VideoChatActivity as the fallback.
 */
package app.videocall

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.brirolin.base.toolkit.ActivityUtils
import com.brirolin.base.toolkit.DeviceUtils
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.feature.video.call.chat.VideoChatActivity
import com.brirolin.feature.video.call.query.VideoChatQueryActivity
import com.tg.appcommon.android.AppContextHolder
import com.tg.appcommon.android.TgLogger
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.PushEventBean

object VideoChatLauncher {

    const val EXTRA_CALL_TRIGGER_MOMENT = "PARAM_CALL_TRIGGER_MOMENT"
    const val EXTRA_PUSH_EVENT_BEAN = "PARAM_PUSH_EVENT_BEAN"
    const val EXTRA_DEVICE_UUID = "PARAM_DEVICE_UUID"
    const val EXTRA_DEVICE_ITEM = "PARAM_DEVICE_ITEM"
    const val EXTRA_DEVICE_ITEM_TUMBLE = "PARAM_DEVICE_ITEM_TUMBLE"

    // 事件开始后仍可响铃的秒数
    private const val RING_WINDOW_SECONDS = 55

    private const val LOG_TAG = "_VideoChat_RequestDistribution_"

    /**
     * Keyed by device uuid; a later record for the same uuid overwrites the earlier one.
     */
    private val launchTimes = hashMapOf<String, Long>()

    fun recordLaunchTime(uuid: String) {
        launchTimes[uuid] = System.currentTimeMillis()
    }

    /**
     * Returns 0 when no launch was recorded for the uuid.
     */
    fun getLaunchTime(uuid: String): Long {
        return launchTimes[uuid] ?: 0L
    }

    /**
     * Maps a uuid to the trigger moment of the answered call; launchInternal compares it with the
     * incoming moment.
     */
    private val answeredMoments = hashMapOf<String, Long>()

    fun recordAnswered(uuid: String, moment: Long) {
        TgLogger.infoWithProcess(LOG_TAG, "[updateAnswered] $uuid -> $moment")
        answeredMoments[uuid] = moment
    }

    /**
     * Keyed by numeric device id, unlike the uuid maps, and compared with a push event's start_ts.
     */
    private val hangupMoments = hashMapOf<Long, Long>()

    fun recordHangupMoment(deviceId: Long, moment: Long) {
        TgLogger.infoWithProcess(LOG_TAG, "[updateHangupAfterAnswer] $deviceId -> $moment")
        hangupMoments[deviceId] = moment
    }

    /**
     * True only when a hang-up was recorded for exactly this trigger moment; an absent entry is
     * null and never matches.
     */
    private fun isHangupMoment(deviceId: Long, triggerMoment: Long): Boolean {
        val hangupMoment = hangupMoments[deviceId]
        return hangupMoment == triggerMoment
    }

    /**
     * Accepts an event only if its tag is "doorbell" or contains "tumble", it started fewer than
     * 55 seconds ago, and no hang-up was recorded for it. For example, start_ts 1000 with a
     * current time of 1054000 ms gives 1054 - 1000 = 54, which passes, while 1055 s fails. A null
     * bean or an empty tag returns false.
     */
    fun shouldLaunch(itemsBean: PushEventBean?): Boolean {
        var valid = false
        if (null != itemsBean && !TextUtils.isEmpty(itemsBean.tag)) {
            valid = TextUtils.equals(itemsBean.tag, "doorbell") || StringUtils.contains(itemsBean.tag, "tumble")
            valid = valid && System.currentTimeMillis() / 1000 - itemsBean.start_ts < RING_WINDOW_SECONDS
            valid = valid && !isHangupMoment(itemsBean.device_id, itemsBean.start_ts)
        }
        return valid
    }

    fun launchWithSkipRinging(context: Context, uuid: String, triggerMoment: Long, skipRinging: Boolean) {
        launchInternal(context, uuid, triggerMoment, skipRinging, false, "")
    }

    /**
     * Shorthand for a launch that is not a tumble, may ring, and carries an empty extra string.
     */
    fun launch(context: Context, uuid: String, triggerMoment: Long) {
        launchInternal(context, uuid, triggerMoment, false, false, "")
    }

    /**
     * 关闭已有的视频通话界面，并启动 VideoChatQueryActivity
     */
    fun launchInternal(
        context: Context,
        uuid: String,
        triggerMoment: Long,
        skipRinging: Boolean,
        tumble: Boolean,
        extraMap: String,
    ) {
        TgLogger.infoWithProcess(LOG_TAG, "[launch] context = $context")
        TgLogger.infoWithProcess(LOG_TAG, "[launch] uuid = $uuid")
        TgLogger.infoWithProcess(LOG_TAG, "[launch] triggerMoment = $triggerMoment")
        TgLogger.infoWithProcess(LOG_TAG, "[launch] skipRinging = $skipRinging")

        // In the background the screen is woken and the tumble check is skipped, so a tumble
        // launch then always proceeds.
        if (AppContextHolder.isAppStopped()) {
            TgLogger.infoWithProcess(LOG_TAG, "[launch] application background, request screen on")
            DeviceUtils.wakeScreen(context)
        } else {
            if (tumble) {
                val top = AppContextHolder.getInstance().getResumedActivity()
                if (top is VideoChatActivity) {
                    // Requiring the activity to be alive means a resumed but destroyed instance
                    // does not block the launch.
                    val alive = ActivityUtils.isActivityAlive(top)
                    if (alive) {
                        // 如果是跌倒，并且当前在videoActivity，直接返回
                        return
                    }
                }
            }
        }

        // Every open VideoChatScreen is asked to finish before the query screen starts.
        finishVideoChatActivities()

        // True only when recordAnswered stored this exact moment for this uuid; a missing entry
        // gives false.
        val callBeenAnswered = answeredMoments[uuid] == triggerMoment
        TgLogger.infoWithProcess(LOG_TAG, "[launch] callBeenAnswered = $callBeenAnswered")

        val intent = Intent()
        intent.setClass(context, VideoChatQueryActivity::class.java)
        intent.putExtra(EXTRA_DEVICE_UUID, uuid)
        intent.putExtra(EXTRA_DEVICE_ITEM_TUMBLE, tumble)
        intent.putExtra(EXTRA_PUSH_EVENT_BEAN, extraMap)
        // -1 replaces the moment when this call was already answered or ringing is skipped.
        intent.putExtra(EXTRA_CALL_TRIGGER_MOMENT, if (callBeenAnswered || skipRinging) -1L else triggerMoment)
        // NEW_TASK lets a context that is not an activity start the screen; SINGLE_TOP with
        // CLEAR_TOP reuses an existing query screen and drops any activities above it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // A failed start is only logged, and the caller gets no signal.
        try {
            context.startActivity(intent)
            TgLogger.infoWithProcess(LOG_TAG, "[launch] start activity done: $intent")
        } catch (e: Exception) {
            TgLogger.infoWithProcess(LOG_TAG, "[launch] start activity failed: $e")
        }
    }

    // 已注册的目标解析规则
    private val destinationRules = ArrayList<DestinationResolver>()

    private val DEFAULT_DESTINATION = VideoChatActivity::class.java

    /**
     * Returns the first non-null class from the rules in registration order; with no rules, or
     * none matching, VideoChatActivity is returned.
     */
    fun resolveVideoChatDestination(deviceItem: DeviceItem): Class<*> {
        destinationRules.forEach { rule ->
            rule.resolveClass(deviceItem)?.let { matchClass ->
                TgLogger.infoWithProcess(LOG_TAG, "[resolveVideoChatDestination] resolved : $matchClass")
                return matchClass
            }
        }
        TgLogger.infoWithProcess(LOG_TAG, "[resolveVideoChatDestination] nothing resolved, use default")
        return DEFAULT_DESTINATION
    }

    /**
     * Appends without a duplicate check, so a rule added twice is consulted twice.
     */
    fun registerDestinationRule(distributionMatchRule: DestinationResolver) {
        TgLogger.infoWithProcess(LOG_TAG, "[registerVoiceChatDestination] $distributionMatchRule")
        destinationRules.add(distributionMatchRule)
    }

    /**
     * Keeps only the references that still point at a VideoChatScreen, so cleared references drop
     * out; activities already finishing are logged but not finished again.
     */
    private fun finishVideoChatActivities() {
        val movedActivities = AppContextHolder.getActivityStack()?.activityRefs
            ?.filterValues { it?.get() is VideoChatScreen }

        // Returns early when there is no activity stack or no reference map.
        if (null == movedActivities) return

        movedActivities.forEach { entry ->
            entry.value?.get()?.let { activity ->
                val finishing = activity.isFinishing
                TgLogger.infoWithProcess(LOG_TAG, "[launch] perform destroy on activity : $activity, finishing = $finishing")
                if (!finishing) activity.finish()
            }
        }
    }

}
