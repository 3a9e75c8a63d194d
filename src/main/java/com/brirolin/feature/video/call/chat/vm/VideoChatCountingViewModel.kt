/*
 * Tracks a video call's running time and its allowed maximum. startCounting starts a one-second
 * elapsed clock, published as mm:ss text. It also works out how many milliseconds of talk remain,
 * either from the device's call-time abilities measured from requestMoment or, when requestMoment
 * is not positive, from a remote live-time lookup. The remaining time drives a one-shot
 * max-duration signal and, in the last seconds, a count-down text. Timers run on three main-thread
 * handlers, which onDestroy clears before disposing any pending lookup.
 */
package com.brirolin.feature.video.call.chat.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brirolin.base.toolkit.createMainHandler
import com.brirolin.base.toolkit.removeAllCallbacks
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.feature.video.call.configure.CallTimeConfigure
import com.brirolin.module.base.ui.architecture.LifecycleViewModel
import com.tg.appcommon.android.TgLogger
import com.tg.data.bean.DeviceItem
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class VideoChatCountingViewModel(
    private val device: DeviceItem,
    private val requestMoment: Long
) : LifecycleViewModel() {
    private val maxDurationHandler = createMainHandler()
    private val countDownHandler = createMainHandler()
    private val timerHandler = createMainHandler()

    private val mutableElapsedTime = MutableLiveData<String>()
    val elapsedTime: LiveData<String> = mutableElapsedTime

    private val mutableCountDownText = MutableLiveData<String>()
    val countDownText: LiveData<String> = mutableCountDownText

    private val mutableMaxDurationReached = MutableLiveData<Boolean>()
    val maxDurationReached: LiveData<Boolean> = mutableMaxDurationReached

    private var answeredStatusQuery: Disposable? = null

    /**
     * Counts tick callbacks and is never reset here, so a restart through updateCountingByDelayed
     * resumes from the current value.
     */
    var elapsedSeconds = 0

    private var countDownSeconds = COUNT_DOWN_SECONDS

    fun startCounting() {
        scheduleTick()
        calculateLeftVideoChatDuration()
    }

    /**
     * Removes the pending tick and calls startCounting 2 s later, so the elapsed clock holds still
     * for about 3 s (the 2 s delay plus the first 1 s tick) while the remaining time is worked out
     * again.
     */
    fun updateCountingByDelayed() {
        TgLogger.infoWithProcess(TAG, "[updateCountingByDelayed] upddate call-time")
        timerHandler.removeAllCallbacks()
        timerHandler.postDelayed({ onDelayedUpdate() }, UPDATE_DELAY_MS)
    }

    override fun onCreate() {
        TgLogger.infoWithProcess(TAG, "[onBind] $this")
    }

    override fun onDestroy() {
        TgLogger.infoWithProcess(TAG, "[onUnbind] $this")
        cancelAnsweredStatusQuery()
        maxDurationHandler.removeAllCallbacks()
        countDownHandler.removeAllCallbacks()
        timerHandler.removeAllCallbacks()
    }

    private fun scheduleTick() {
        timerHandler.removeAllCallbacks()
        timerHandler.postDelayed({ onTick() }, TICK_INTERVAL_MS)
    }

    private fun cancelAnsweredStatusQuery() {
        TgLogger.infoWithProcess(TAG, "[cancelAnsweredStatusQuery] ")
        answeredStatusQuery?.apply {
            if (!isDisposed) {
                TgLogger.infoWithProcess(TAG, "[cancelAnsweredStatusQuery] dispose answered status query")
                dispose()
            }
        }
    }

    private fun onMaxTalkTimeReached() {
        TgLogger.infoWithProcess(TAG, "[countDownToMaxVideoChatDuration] reach max-talk-time !")
        mutableMaxDurationReached.postValue(true)
    }

    private fun scheduleMaxVideoChatDuration(realMaxTalkTime: Long) {
        // Zero or negative time means the limit has already passed, so neither the max signal nor
        // the count-down is scheduled.
        if (realMaxTalkTime <= 0) {
            TgLogger.infoWithProcess(TAG, "[countDownToMaxVideoChatDuration] ignore because realMaxTalkTime <= 0")
            return
        }

        TgLogger.infoWithProcess(TAG, "[countDownToMaxVideoChatDuration] $realMaxTalkTime ms")
        // Drops earlier max and count-down-start callbacks so a new calculation replaces them
        // instead of adding to them.
        maxDurationHandler.removeAllCallbacks()
        maxDurationHandler.postDelayed({ onMaxTalkTimeReached() }, realMaxTalkTime)

        // The count-down starts 11 s before the limit. With 60000 ms left it fires at 49000 ms,
        // and refreshCountDown turns 10 into 9 and shows 00:09. One step per second reaches 00:00
        // at 58 s and shows 00:00 again at 59 s, and the max signal follows at 60 s.
        val countDownMustBeginIn = realMaxTalkTime - 10_000 - 1_000
        if (countDownMustBeginIn > 0) {
            hideCountDown()
            maxDurationHandler.postDelayed({ onTenSecondsBeforeMax() }, countDownMustBeginIn)
            TgLogger.infoWithProcess(TAG, "[countDownToMaxVideoChatDuration] show count-down in $countDownMustBeginIn ms")
        } else {
            // With 11 s or less left, the count-down starts at once from the whole seconds minus
            // one; 5500 ms gives 4, which refreshCountDown shows as 00:03.
            countDownSeconds = (realMaxTalkTime / 1000).toInt() - 1

            TgLogger.infoWithProcess(TAG, "[countDownToMaxVideoChatDuration] show count-down now , countDown = $countDownSeconds")
            refreshCountDown()
        }
    }

    private fun onTick() {
        // There is no hour field: 125 gives 02:05 and 3600 gives 60:00.
        elapsedSeconds += 1
        val minutes = elapsedSeconds / 60
        val secs = elapsedSeconds % 60
        mutableElapsedTime.postValue(String.format("%02d:%02d", minutes, secs))
        scheduleTick()
    }

    private fun onTenSecondsBeforeMax() {
        TgLogger.infoWithProcess(TAG, "[countDownToMaxVideoChatDuration] in 10 s , will reach max-talk-time !")
        refreshCountDown()
    }

    /**
     * availableMoment is an epoch time in seconds. The unlimited value sets no timer and leaves
     * the elapsed clock running.
     */
    private fun onLiveTimeReceived(availableMoment: Long) {
        if (isUnlimited(availableMoment)) {
            TgLogger.infoWithProcess(TAG, "[onLiveTimeReceived] no max-talk-time")
        } else {
            // availableMoment is in seconds and the clock is in milliseconds, so a moment 30 s
            // ahead gives about 30000 ms. The subscriber runs on an io thread, so scheduling is
            // posted to the main handler.
            val leftTime = availableMoment * 1000 - System.currentTimeMillis()
            maxDurationHandler.post { scheduleMaxVideoChatDuration(leftTime) }
        }
    }

    private fun isUnlimited(moment: Long): Boolean {
        return moment == INVALID_MOMENT
    }

    private fun isLiveTimeValid(liveTime: Long): Boolean {
        // Only future moments or the unlimited marker pass. The 0 that extractLiveTime returns on
        // failure is dropped, which leaves no limit set.
        return liveTime > System.currentTimeMillis() / 1000 || isUnlimited(liveTime)
    }

    private fun onCountDownTick() {
        refreshCountDown()
    }

    private fun onDelayedUpdate() {
        startCounting()
    }

    private fun refreshCountDown() {
        // The next step is posted only while the decremented value is still 0 or more, so the
        // chain ends one step after reaching 0. Any negative value is shown as 00:00.
        if (--countDownSeconds >= 0) {
            countDownHandler.removeAllCallbacks()
            countDownHandler.postDelayed({ onCountDownTick() }, 1000L)
        }
        if (countDownSeconds < 0) {
            countDownSeconds = 0
        }
        val minutes = countDownSeconds / 60
        val secs = countDownSeconds % 60
        val countDownText = String.format("%02d:%02d", minutes, secs)
        TgLogger.infoWithProcess(TAG, "[refreshCountDown] $countDownText")
        mutableCountDownText.postValue(countDownText)
    }

    private fun hideCountDown() {
        TgLogger.infoWithProcess(TAG, "countChatDurationHide")
        // Resets to the full ten seconds so a count-down started later begins again from 00:09.
        countDownSeconds = COUNT_DOWN_SECONDS
        countDownHandler.removeAllCallbacks()
        mutableCountDownText.postValue("")
    }

    /**
     * 计算剩余视频通话时长
     */
    private fun calculateLeftVideoChatDuration() {
        if (requestMoment > 0) {
            TgLogger.infoWithProcess(TAG, "[calculateLeftVideoChatDuration] use config from call-time")
            // maxTalkTime is read in seconds. With a 60 s limit, a request 20 s ago and the 2 s
            // offset, 60000 − 20000 − 2000 = 38000 ms remain. Elapsed time counts whole seconds
            // only.
            val maxLiveTime = CallTimeConfigure.parse(device.abilities).maxTalkTime * 1000
            val passedTime = (System.currentTimeMillis() / 1000 - requestMoment) * 1000
            scheduleMaxVideoChatDuration(maxLiveTime - passedTime - CALL_TIME_OFFSET_MS)
        } else {
            TgLogger.infoWithProcess(TAG, "[calculateLeftVideoChatDuration] use config from remote live-time")
            // Valid results go to onLiveTimeReceived. The Disposable is kept so onDestroy can
            // cancel a lookup still in flight.
            answeredStatusQuery = queryRemoteLiveTime()
                .filter { isLiveTimeValid(it) }
                .subscribe { onLiveTimeReceived(it) }
        }
    }

    /**
     * {"deviceId":1568558143}
     */
    private fun extractLiveTime(response: HttpResponse): Long {

        // Stays 0 when the body is not a JSON object or lacks this device's uuid key.
        var availableMoment = 0L
        response.asJsonObject()
            ?.also {
                TgLogger.infoWithProcess(TAG, "[queryRemoteDeviceLiveTime][onSuccess] data = $it")
                if (it.has(device.uuid)) {
                    availableMoment = it.get(device.uuid).asLong
                    TgLogger.infoWithProcess(TAG, "[queryRemoteDeviceLiveTime][onSuccess] availableMoment = $availableMoment")
                    TgLogger.infoWithProcess(TAG, "[queryRemoteDeviceLiveTime][onSuccess] currentMoment   = ${System.currentTimeMillis() / 1000}")
                }
            } ?: TgLogger.infoWithProcess(TAG, "[queryRemoteDeviceLiveTime][onError] ${response.message}")
        return availableMoment
    }


    /**
     * Query remote live-time if and only if requestMoment is not available
     * {"deviceId":1568558143}
     *
     * 查询远程设备的有效期
     *
     * @return availableMoment in second
     */
    fun queryRemoteLiveTime(): Observable<Long> {

        // Posts the device uuid. Both subscribeOn and observeOn use the io scheduler, so
        // extractLiveTime and subscribers run off the main thread.
        return RequestFactory.newBlankBuilder()
            .setPath("/app/v1/device/live-time")
            .putParam(UUID_KEY, device.uuid)
            .postObservable()
            .map { extractLiveTime(it!!) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    private companion object {
        private const val UPDATE_DELAY_MS = 2000L

        private const val TICK_INTERVAL_MS = 1000L

        /** Remote live-time value meaning the call has no time limit. */
        private const val INVALID_MOMENT = -2L

        private const val TAG = "_VideoChat_CountingViewModel_"

        private const val CALL_TIME_OFFSET_MS = 2000L

        private const val COUNT_DOWN_SECONDS = 10

        private const val UUID_KEY = "uuid"
    }
}
