/*
 * Handles the answer side of an incoming video call. When requestMoment is positive it plays a
 * ringtone with a timeout and asks the remote side about once a second whether another client has
 * taken the call; otherwise it answers at once. Each outcome (answered, answered elsewhere, ring
 * timeout, hangup, dismiss) is posted to its own LiveData for the UI. The flags answered,
 * wasAnsweredByOthers, ringTimedOut and unbound guard each other, so answer() does nothing once
 * the ring has timed out, the view model is torn down or the call was taken elsewhere.
 */
package com.brirolin.feature.video.call.chat.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.ringtone.RingtonePlayer
import app.videocall.VideoChatLauncher
import com.brirolin.base.toolkit.createMainHandler
import com.brirolin.base.toolkit.removeAllCallbacks
import com.brirolin.feature.video.call.configure.CallStateReporter
import com.brirolin.feature.video.call.configure.CallTimeConfigure
import com.brirolin.module.base.ui.architecture.LifecycleViewModel
import com.brirolin.module.device.call.R
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.TgLogger
import com.tg.data.bean.DeviceItem
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * A requestMoment of zero or below means there is no ring phase: nothing rings, the answered
 * status is not polled, no answer packet is sent to the device, and nothing is recorded with
 * VideoChatLauncher.
 */
class VideoChatResponseViewModel(
    private val device: DeviceItem,
    private val requestMoment: Long,
    private val mediaSourceViewModel: VideoChatMediaSourceViewModel,
    private val countingViewModel: VideoChatCountingViewModel,
) : LifecycleViewModel() {

    companion object {
        private const val CALL_STATE_ANSWERED = 1

        private const val CALL_STATE_HANGUP = 2

        /**
         * isAnsweredByOthers compares the remote live time to this exact value; any other value,
         * including 0, counts as not answered and polling continues.
         */
        private const val ANSWERED_BY_OTHERS = -2L

        private const val TAG = "_VideoChat_ResponseViewModel_"

        private const val MILLIS_PER_SECOND = 1000L
    }

    /**
     * The ring timeout and the polling loop each use their own handler, so removeAllCallbacks on
     * one cannot cancel the other's pending work.
     */
    private val ringingHandler = createMainHandler()
    private val queryHandler = createMainHandler()

    /**
     * Parsed once from the device abilities; startRinging uses it to compute the ring duration
     * from requestMoment.
     */
    private val callConfig = CallTimeConfigure.parse(device.abilities)

    private var wasAnsweredByOthers = false
    private var answered = false
    private var answerSent = false
    private var ringTimedOut = false
    /**
     * Set only by onDestroy. It makes a repeated onDestroy return early, and it makes answer() and
     * later poll results do nothing.
     */
    private var unbound = false
    private var ringTimeoutMs = 0L
    private var answeredQuery: Disposable? = null
    private var ringtonePlayer: RingtonePlayer? = null

    private val answeredByOthersEvent = MutableLiveData<Boolean>()
    val answeredByOthers: LiveData<Boolean> = answeredByOthersEvent

    private val answeredEvent = MutableLiveData<Boolean>()
    val callAnswered: LiveData<Boolean> = answeredEvent

    private val hangupEvent = MutableLiveData<Boolean>()
    val hangup: LiveData<Boolean> = hangupEvent

    private val ringTimeoutEvent = MutableLiveData<Boolean>()
    val ringTimeout: LiveData<Boolean> = ringTimeoutEvent

    private val dismissEvent = MutableLiveData<Boolean>()
    val dismiss: LiveData<Boolean> = dismissEvent

    override fun onCreate() {
        TgLogger.infoWithProcess(TAG, "[onBind] $this")
        TgLogger.infoWithProcess(TAG, "[onBind] requestMoment $requestMoment")

        // Registered before the ring or answer decision, so a connection change at any point can
        // trigger sendAnswerToDevice.
        mediaSourceViewModel.connectedState.observe(this) {
            onMediaStateChanged(it)
        }

        if (hasRequestMoment()) {
            startRinging()
            scheduleAnsweredQuery()
        } else {
            // no request signal, answered directly.
            answer()
        }
    }

    override fun onDestroy() {
        TgLogger.infoWithProcess(TAG, "[onUnbind] $this")
        if (unbound) {
            return
        }
        // The pending or running status query is cancelled first, so a late result cannot post
        // answeredByOthers after teardown.
        cancelAnsweredStatusQuery()
        ringtonePlayer?.stop()
        ringingHandler.removeAllCallbacks()
        unbound = true
    }

    /**
     * A one-off check before the user answers. Any poll that is still pending is cancelled first,
     * so only this result decides whether answer() runs or answeredByOthers is posted.
     */
    fun queryBeforeAnswer() {
        TgLogger.infoWithProcess(TAG, "[queryBeforeAnswer] ")
        cancelAnsweredStatusQuery()

        // query has answered by others.
        answeredQuery = queryAnsweredByOthers().subscribe { answeredByOthers ->
            onQueryBeforeAnswerResult(answeredByOthers)
        }
    }

    /**
     * This runs on an io thread because of queryAnsweredByOthers, which is why it uses postValue
     * and not setValue.
     */
    private fun onQueryBeforeAnswerResult(answeredByOthers: Boolean) {
        TgLogger.infoWithProcess(TAG, "[queryBeforeAnswer] answered-by-others = $answeredByOthers")
        wasAnsweredByOthers = answeredByOthers
        if (answeredByOthers) {
            this.answeredByOthersEvent.postValue(true)
        } else {
            answer()
        }
    }

    private fun cancelAnsweredStatusQuery() {
        TgLogger.infoWithProcess(TAG, "[cancelAnsweredStatusQuery] ")
        // A null or already disposed query is skipped. The handler is cleared in every case, so a
        // queued startAnsweredPolling never fires.
        if (answeredQuery != null && !answeredQuery!!.isDisposed) {
            TgLogger.infoWithProcess(TAG, "[cancelAnsweredStatusQuery] dispose answered status query")
            answeredQuery!!.dispose()
        }
        queryHandler.removeAllCallbacks()
    }

    /**
     * Every change, whether connected or disconnected, calls sendAnswerToDevice; the answerSent
     * flag makes only the first call do anything.
     */
    private fun onMediaStateChanged(connected: Boolean) {
        sendAnswerToDevice()
    }

    private fun sendAnswerToDevice() {
        if (answerSent) {
            return
        }
        if (hasRequestMoment()) {
            val buf = AVIOCTRLDEFs.IntHeadPacket.encodeHead(CALL_STATE_ANSWERED)
            mediaSourceViewModel.getCamera().sendIOCtrl(
                1104,
                buf
            )
            TgLogger.infoWithProcess(
                TAG,
                "[sendAnswerToDevice] send CALL_STATE_ANSWERED to device"
            )
        } else {
            TgLogger.infoWithProcess(
                TAG,
                "[sendAnswerToDevice] no need to send CALL_STATE_ANSWERED to device"
            )
        }
        // This is set even when no packet was sent, so the no-request path is also decided only
        // once.
        answerSent = true
    }

    /**
     * The remote live time is mapped to a Boolean, and both the subscription and the result run on
     * the io scheduler.
     */
    private fun queryAnsweredByOthers() =
        countingViewModel.queryRemoteLiveTime().map { liveTime ->
            isAnsweredByOthers(liveTime)
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())

    private fun isAnsweredByOthers(liveTime: Long): Boolean {
        return liveTime == ANSWERED_BY_OTHERS
    }

    /**
     * Each poll schedules the next one only after the previous result came back
     * not-answered-elsewhere. The loop is therefore roughly one second plus the query latency per
     * round.
     */
    private fun scheduleAnsweredQuery() {
        queryHandler.removeAllCallbacks()
        queryHandler.postDelayed({ startAnsweredPolling() }, MILLIS_PER_SECOND)
    }

    private fun startAnsweredPolling() {
        answeredQuery = queryAnsweredByOthers().subscribe { answeredByOthers ->
            onPollAnsweredStatus(answeredByOthers)
        }
    }

    /**
     * These flags end the polling loop: no new query is scheduled once the view model is unbound,
     * the call is answered or the call was already taken elsewhere.
     */
    private fun onPollAnsweredStatus(answeredByOthers: Boolean) {
        if (unbound || answered || wasAnsweredByOthers) {
            return
        }
        wasAnsweredByOthers = answeredByOthers
        if (answeredByOthers) {
            this.answeredByOthersEvent.postValue(true)
        } else {
            scheduleAnsweredQuery()
        }
    }

    private fun hasRequestMoment(): Boolean {
        return requestMoment > 0
    }

    fun hangup() {
        TgLogger.infoWithProcess(TAG, "[hangup] answered = $answered")
        // The reported state depends only on answered. For example, hanging up while still ringing
        // reports "rejected".
        val state = if (answered) "hangup" else "rejected"
        CallStateReporter.reportState(device.uuid, state)
        if (answered && requestMoment > 0) {
            VideoChatLauncher.recordHangupMoment(device.id, requestMoment)
        }
        hangupEvent.postValue(true)
    }

    fun dismiss() {
        dismissEvent.postValue(true)
    }

    private fun startRinging() {
        // The timeout is computed from the moment of the request and the parsed config, so a
        // late-arriving request can get a shorter ring.
        ringTimeoutMs = callConfig.calculateRingDuration(requestMoment)
        ringingHandler.removeAllCallbacks()
        ringingHandler.postDelayed({ ringingTimeoutCallback() }, ringTimeoutMs)

        ringtonePlayer = RingtonePlayer.create(R.raw.doorbell)
        ringtonePlayer?.startPlay()

        TgLogger.infoWithProcess(
            TAG,
            "[ringing] play ring duration for " + ringTimeoutMs / 1000 + " second"
        )
    }

    private fun ringingTimeoutCallback() {
        onRingingTimeout()
    }

    /**
     * This shares the instance lock with answer(), so a timeout and an answer cannot interleave.
     * Whichever runs second sees the other's flag and returns.
     */
    @Synchronized
    private fun onRingingTimeout() {
        if (answered) {
            return
        }
        TgLogger.infoWithProcess(
            TAG,
            "[onRingingTimeout] not answered in " + ringTimeoutMs + " seconds, finish."
        )
        ringTimedOut = true
        ringtonePlayer?.stop()
        ringTimeoutEvent.postValue(true)
    }

    /**
     * This sets the flag directly, without the ringtone, reporting or event side effects of
     * answer(). Setting it to true still stops polling and makes a later timeout return early.
     */
    fun setAnswered(answered: Boolean) {
        this.answered = answered
    }

    fun isAnswered(): Boolean {
        return answered
    }

    /**
     * Each guard is a terminal state. Any one of them means the call can no longer be answered
     * here, so nothing is reported or posted.
     */
    @Synchronized
    private fun answer() {
        if (wasAnsweredByOthers) {
            return
        }
        if (ringTimedOut) {
            return
        }
        if (unbound) {
            return
        }
        CallStateReporter.reportState(device.uuid, "answered")
        TgLogger.infoWithProcess(TAG, "[answer] ...")
        ringtonePlayer?.stop()
        ringingHandler.removeAllCallbacks()
        answered = true
        TgLogger.infoWithProcess(TAG, "[answer] try to connect ...")
        if (requestMoment > 0) {
            VideoChatLauncher.recordAnswered(device.uuid, requestMoment)
        }
        answeredEvent.postValue(true)
    }

}
