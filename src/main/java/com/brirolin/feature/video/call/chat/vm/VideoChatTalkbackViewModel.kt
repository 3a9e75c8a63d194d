/*
 * Runs the microphone talkback for a video chat. Each connection change, when the device supports
 * talkback, restarts recording if the microphone was on, installs a speak-command callback, and
 * once enables transport, either starting the recorder or posting a permission request if
 * RECORD_AUDIO is missing. IO-control payloads from the media source are forwarded to the
 * recorder. microphoneOn is mirrored to the speaking LiveData, and pause and destroy stop
 * recording.
 */
package com.brirolin.feature.video.call.chat.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.hjq.permissions.XXPermissions
import com.brirolin.base.toolkit.AppContext
import com.brirolin.base.toolkit.postToMainThread
import com.brirolin.module.base.ui.architecture.LifecycleViewModel
import com.tg.app.camera.ResultCallback
import com.tg.appcommon.android.TgLogger
import audio.TalkbackRecorder

class VideoChatTalkbackViewModel(
    private val mediaSourceViewModel: VideoChatMediaSourceViewModel,
) : LifecycleViewModel() {

    companion object {
        private const val TAG = "_VideoChat_TalkbackViewModel_"
    }

    /**
     * True only after markSpeaking and false after markNotSpeaking. updateTalkStatus reads it on
     * reconnect to decide whether to restart recording.
     */
    private var microphoneOn = false
    /**
     * This becomes true even when only a permission request was posted, so later connection
     * changes neither re-request permission nor start the recorder. The user must then use
     * onMicrophoneClicked.
     */
    private var mediaTransportEnabled = false

    /**
     * Created lazily on the first start and reused after that; stop does not clear it.
     */
    private var audioRecorder: TalkbackRecorder? = null

    private val speakingEvent = MutableLiveData<Boolean>()
    val speaking: LiveData<Boolean> = speakingEvent

    private val permissionRequestEvent = MutableLiveData<Boolean>()
    val permissionRequest: LiveData<Boolean> = permissionRequestEvent

    private val notAllowedEvent = MutableLiveData<Boolean>()
    val notAllowed: LiveData<Boolean> = notAllowedEvent

    override fun onCreate() {
        TgLogger.infoWithProcess(TAG, "[onBind] $this")
        mediaSourceViewModel.connectedState.observe(this) {
            onConnectedChanged(it)
        }
        mediaSourceViewModel.ioctlPayload.observe(this) {
            onRecordedAudio(it)
        }
    }

    /**
     * The connected value is ignored, so a change in either direction runs the same steps.
     */
    private fun onConnectedChanged(connected: Boolean) {
        if (mediaSourceViewModel.supportsTalkback) {
            updateTalkStatus()
            enableMediaTransport()
        }
    }

    private fun enableMediaTransport() {
        TgLogger.infoWithProcess("_VideoChat_ComposeViewModel_", "[enableMediaTransport] ")
        if (mediaTransportEnabled) {
            return
        }
        if (!XXPermissions.isGranted(AppContext.application, "android.permission.RECORD_AUDIO")) {
            TgLogger.infoWithProcess("_VideoChat_ComposeViewModel_", "[answerCall] request Permission.RECORD_AUDIO")
            requestMicrophonePermission()
        } else {
            startAudioRecorder()
        }
        mediaTransportEnabled = true
    }

    private fun requestMicrophonePermission() {
        TgLogger.infoWithProcess("_VideoChat_ComposeViewModel_", "[requestMicrophonePermission]")
        permissionRequestEvent.postValue(true)
    }

    /**
     * This toggles recording on each click. It is ignored while disconnected, and a missing
     * permission posts a request instead of toggling.
     */
    fun onMicrophoneClicked() {
        TgLogger.infoWithProcess(
            "_VideoChat_ComposeViewModel_",
            "[onMicrophoneClicked] connected = ${mediaSourceViewModel.connected}, " +
                "microphoneOn = $microphoneOn"
        )
        if (!mediaSourceViewModel.connected) {
            return
        }
        if (!XXPermissions.isGranted(AppContext.application, "android.permission.RECORD_AUDIO")) {
            requestMicrophonePermission()
            return
        }
        if (microphoneOn) {
            stopAudioRecorder()
        } else {
            startAudioRecorder()
        }
    }

    /**
     * The recorder is started even when talkback is unsupported. In that case markSpeaking leaves
     * microphoneOn and speaking unchanged.
     */
    fun startAudioRecorder() {
        TgLogger.infoWithProcess("_VideoChat_ComposeViewModel_", "[startAudioRecorder] microphoneOn = $microphoneOn")
        if (audioRecorder == null) {
            audioRecorder = TalkbackRecorder.create(true, mediaSourceViewModel.getCamera())
        }
        audioRecorder?.start()
        markSpeaking()
    }

    private fun markNotSpeaking() {
        microphoneOn = false
        speakingEvent.postValue(false)
    }

    private fun markSpeaking() {
        if (!mediaSourceViewModel.supportsTalkback) {
            return
        }
        microphoneOn = true
        speakingEvent.postValue(true)
    }

    /**
     * The payload is split into a type and a data array. It reaches the recorder only if one
     * exists and talkback is supported.
     */
    private fun onRecordedAudio(payload: Pair<Int, ByteArray>) {
        if (mediaSourceViewModel.supportsTalkback) {
            val (type, data) = payload
            audioRecorder?.handleIOCtrl(type, data)
        }
    }

    private fun updateTalkStatus() {
        TgLogger.infoWithProcess("_VideoChat_ComposeViewModel_", "[updateTalkStatus] ")
        if (!mediaSourceViewModel.supportsTalkback) {
            return
        }
        // The restart is posted to the main thread, while the speak callback below is installed
        // right away.
        postToMainThread {
            if (microphoneOn) {
                TgLogger.infoWithProcess(
                    "_VideoChat_ComposeViewModel_",
                    "[onConnected] microphone on, start speak."
                )
                startAudioRecorder()
            } else {
                TgLogger.infoWithProcess(
                    "_VideoChat_ComposeViewModel_",
                    "[onConnected] microphone off, no need to start speak"
                )
            }
        }
        // Each connection change replaces the callback. Success marks speaking; failure posts
        // notAllowed and clears microphoneOn, so the next reconnect does not restart recording.
        mediaSourceViewModel.getCamera().setOnSpeakCommandCallback(object : ResultCallback {
            override fun onSuccess() {
                TgLogger.infoWithProcess("_VideoChat_ComposeViewModel_", "[updateTalkStatus][onSuccess] ")
                markSpeaking()
            }

            override fun onFailure() {
                TgLogger.infoWithProcess("_VideoChat_ComposeViewModel_", "[updateTalkStatus][onNotAllowed] ")
                notAllowedEvent.postValue(true)
                markNotSpeaking()
            }
        })
    }

    private fun stopAudioRecorder() {
        // With talkback unsupported, pause leaves the recorder untouched; destroy stops it separately.
        if (!mediaSourceViewModel.supportsTalkback) {
            return
        }
        TgLogger.infoWithProcess("_VideoChat_ComposeViewModel_", "[stopAudioRecorder] microphoneOn = $microphoneOn")
        audioRecorder?.stop()
        markNotSpeaking()
    }

    /**
     * This also posts speaking = false through markNotSpeaking, so the UI shows the microphone off
     * after pausing.
     */
    override fun onPause() {
        TgLogger.infoWithProcess(TAG, "[onPause] $this")
        stopAudioRecorder()
    }

    override fun onResume() {
        super.onResume()
        TgLogger.infoWithProcess(TAG, "[onResume] $this")
    }

    override fun onDestroy() {
        TgLogger.infoWithProcess(TAG, "[onUnbind] $this")
        // Whatever value supportsTalkback has, the recorder's stop is reached through exactly one
        // of these two paths.
        stopAudioRecorder()
        if (!mediaSourceViewModel.supportsTalkback) {
            audioRecorder?.stop()
        }
    }

}
