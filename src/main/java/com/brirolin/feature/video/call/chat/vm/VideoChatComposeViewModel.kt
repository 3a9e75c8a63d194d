/*
 * Coordinates a video call by owning five child view models and binding them to its lifecycle in
 * onCreate. Their events are turned into tips and screen-level signals. Most call-ending events
 * post a tip id through tipMessage and then true on hangupSignal, while a hangup event carrying
 * true posts finishSignal instead. A main-thread handler holds at most one pending delayedSignal
 * post, and it is cleared when the call is answered, when media is ready to play, and on destroy.
 * The unbound flag makes onDestroy run its body once and stops onPause from posting
 * notificationSignal after that.
 */
package com.brirolin.feature.video.call.chat.vm

import android.os.Handler

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import app.videocall.VideoChatLauncher
import com.brirolin.base.toolkit.createMainHandler
import com.brirolin.base.toolkit.removeAllCallbacks
import com.brirolin.module.base.ui.architecture.LifecycleViewModel
import com.brirolin.module.device.call.R
import com.brirolin.module.media.source.api.MediaSource
import com.tg.app.camera.Camera
import com.tg.appcommon.android.TgLogger
import com.tg.data.bean.DeviceItem

class VideoChatComposeViewModel(
    private val device: DeviceItem,
    private val requestMoment: Long,
    private val isSupportTumble: Boolean
) : LifecycleViewModel() {

    companion object {
        const val TAG = "_VideoChat_ComposeViewModel_"
        private const val SIGNAL_POST_DELAY_MS = 100L
    }

    private var unbound = false
    /**
     * Ensures the bad-network tip is shown at most once for the life of this view model.
     */
    private var networkBadTipShown = false
    private val handler: Handler = createMainHandler()
    /**
     * Construction order matters: the media source view model is created first because decoration,
     * response and talkback take it, and counting is created before response, which takes it as
     * well.
     */
    val mediaSourceViewModel = VideoChatMediaSourceViewModel(device)
    val decorationViewModel = VideoChatDecorationViewModel(device, mediaSourceViewModel)
    val countingViewModel = VideoChatCountingViewModel(device, requestMoment)
    val responseViewModel = VideoChatResponseViewModel(device, requestMoment, mediaSourceViewModel, countingViewModel)
    val talkbackViewModel = VideoChatTalkbackViewModel(mediaSourceViewModel)

    private val tipMessageSource = MutableLiveData<Int>()
    /**
     * Exposed as MutableLiveData rather than LiveData so the UI component can post tips into it
     * directly.
     */
    val tipMessage: MutableLiveData<Int> = tipMessageSource

    private val finishSignalSource = MutableLiveData<Boolean>()
    val finishSignal: LiveData<Boolean> = finishSignalSource
    private val hangupSignalSource = MutableLiveData<Boolean>()
    val hangupSignal: LiveData<Boolean> = hangupSignalSource
    private val notificationSignalSource = MutableLiveData<Boolean>()
    val notificationSignal: LiveData<Boolean> = notificationSignalSource

    private val delayedSignalSource = MutableLiveData<Boolean>()
    val delayedSignal: LiveData<Boolean> = delayedSignalSource

    val camera: Camera
        get() = mediaSourceViewModel.getCamera()

    val mediaSourceApi: MediaSource
        get() = mediaSourceViewModel.getCameraMediaSource()

    /**
     * Logs the resource id in hex, for example 255 is logged as 0xff. The logging is wrapped in
     * runCatching so that a failure there cannot stop the tip from being posted.
     */
    private fun showTip(messageId: Int) {
        runCatching {
            val hex = Integer.toString(messageId, 16)
            TgLogger.infoWithProcess(TAG, "[showTips] 0x$hex")
        }
        tipMessageSource.postValue(messageId)
    }

    /**
     * Handles both the maximum call duration being reached and a disconnect requested by the
     * device. It records the launch time for the device uuid before showing the tip and asking for
     * hangup.
     */
    private fun handleDeviceSleep() {
        TgLogger.infoWithProcess(TAG, "[handleDeviceSleep]")
        VideoChatLauncher.recordLaunchTime(device.uuid)
        showTip(R.string.voice_call_finish)
        hangupSignalSource.postValue(true)
    }

    private fun showNetworkBroken() {
        TgLogger.infoWithProcess(TAG, "[showNetworkBroken] isConnectedSuccess = ${mediaSourceViewModel.connected}, deviceRequestDisconnect = ${mediaSourceViewModel.deviceRequireDisconnect}, talkDurationInSeconds = ${countingViewModel.elapsedSeconds}")
        // The tip is shown only when the camera is online, the call is answered, at least one
        // second has been counted and the device has not requested a disconnect. For example, with
        // elapsedSeconds at 0 just after answering, nothing is shown.
        if (mediaSourceViewModel.cameraOnline && responseViewModel.isAnswered() && countingViewModel.elapsedSeconds > 0 && !mediaSourceViewModel.deviceRequireDisconnect) {
            if (!networkBadTipShown) {
                showTip(R.string.device_call_current_network_bad)
                networkBadTipShown = true
            }
        }
    }

    private fun handleConnectionReachMax() {
        TgLogger.infoWithProcess(TAG, "[handleConnectionReachMax] reach max connections.")
        showTip(R.string.call_been_answer_by_other)
        hangupSignalSource.postValue(true)
    }

    private fun finishCall() {
        finishSignalSource.postValue(true)
    }

    /**
     * Reached when the media source reports that reconnecting failed. It shows the network error
     * tip and then asks for hangup.
     */
    protected fun handleConnectionTimeout() {
        TgLogger.infoWithProcess(TAG, "[handleConnectionTimeout] ")
        showTip(R.string.network_error_call_over)
        hangupSignalSource.postValue(true)
    }

    override fun onCreate() {
        TgLogger.infoWithProcess(TAG, "[onBind] $this")
        TgLogger.infoWithProcess(TAG, "[onBind] device = ${device.generateString()}")
        TgLogger.infoWithProcess(TAG, "[onBind] requestMoment = $requestMoment")
        // Each child is bound to this view model's lifecycle so its own callbacks run along with
        // this one.
        bindChildViewModel(mediaSourceViewModel)
        bindChildViewModel(decorationViewModel)
        bindChildViewModel(responseViewModel)
        bindChildViewModel(talkbackViewModel)
        bindChildViewModel(countingViewModel)

        talkbackViewModel.notAllowed.observe(this) {
            showTip(R.string.can_not_talk_because_other_people)
        }

        responseViewModel.answeredByOthers.observe(this) {
            showTip(R.string.video_chat_answered_by_others)
            hangupSignalSource.postValue(true)
        }

        responseViewModel.ringTimeout.observe(this) {
            showTip(R.string.lock_bell_is_not_answered)
            hangupSignalSource.postValue(true)
        }

        responseViewModel.dismiss.observe(this) {
            showTip(R.string.doorlock_call_unlock_succuss)
            hangupSignalSource.postValue(true)
        }

        countingViewModel.maxDurationReached.observe(this) {
            handleDeviceSleep()
        }

        // Answering cancels any pending delayed signal. In tumble mode the media connection and
        // the duration counting are not started here.
        responseViewModel.callAnswered.observe(this) {
            handler.removeAllCallbacks()
            if (!isSupportTumble) {
                mediaSourceViewModel.connect()
                countingViewModel.startCounting()
            }
        }

        // A true value finishes the screen through finishSignal, while false goes through
        // hangupSignal.
        responseViewModel.hangup.observe(this) {
            if (it) {
                finishCall()
            } else {
                hangupSignalSource.postValue(true)
            }
        }

        mediaSourceViewModel.readyToPlay.observe(this) {
            handler.removeAllCallbacks()
        }

        // Each change in connection state lets the counting view model re-evaluate its delayed
        // counting.
        mediaSourceViewModel.connectedState.observe(this) {
            countingViewModel.updateCountingByDelayed()
        }

        mediaSourceViewModel.connectRequested.observe(this) {
            showNetworkBroken()
        }

        mediaSourceViewModel.reconnectFailed.observe(this) {
            handleConnectionTimeout()
        }

        mediaSourceViewModel.disconnectRequested.observe(this) {
            handleDeviceSleep()
        }
    }

    /**
     * Posts the notification signal only while the view model is still bound and the call has been
     * answered, so a call that is still ringing gets no notification when paused.
     */
    override fun onPause() {
        TgLogger.infoWithProcess(TAG, "[onPause] $this")
        if (!unbound) {
            if (responseViewModel.isAnswered()) {
                TgLogger.infoWithProcess(TAG, "[life-cycle][onInvisible] showNotification")
                notificationSignalSource.postValue(true)
            }
        }
    }

    /**
     * Posting false on every resume withdraws any notification requested on pause.
     */
    override fun onResume() {
        TgLogger.infoWithProcess(TAG, "[onResume] $this")
        notificationSignalSource.postValue(false)
    }

    /**
     * Removing existing callbacks first means repeated calls restart the 100 ms window. Only the
     * last call within that window results in delayedSignal receiving true.
     */
    fun postDelayedSignal() {
        handler.removeAllCallbacks()
        handler.postDelayed({
            delayedSignalSource.postValue(true)
        }, SIGNAL_POST_DELAY_MS)
    }

    fun removeHandlerCallbacks() {
        handler.removeAllCallbacks()
    }

    /**
     * The guard makes repeated destroy calls no-ops. Posting false clears any notification that is
     * still showing, and setting unbound then blocks later onPause notifications.
     */
    override fun onDestroy() {
        if (unbound) {
            return
        }

        TgLogger.infoWithProcess(TAG, "[onUnbind] $this")
        handler.removeAllCallbacks()
        notificationSignalSource.postValue(false)
        unbound = true
    }
}
