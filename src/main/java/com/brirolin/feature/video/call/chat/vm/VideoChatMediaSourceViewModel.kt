/*
 * Wraps a camera media source for a video chat screen and turns its connection states, render
 * events, frame sizes and device control replies into LiveData signals for the UI. onCreate builds
 * the source, installs a timed reconnection strategy and attaches a connection listener. A
 * connected state starts video and audio receive once, and may also signal readiness depending on
 * whether the render callback has already seen the first frame. onCreate must run before connect,
 * getCamera or getCameraMediaSource, since they read the lateinit source. onDestroy disables
 * reconnection and detaches the listener.
 */
package com.brirolin.feature.video.call.chat.vm

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.idle.IdleStrategy
import app.idle.TimeoutIdleStrategy
import com.brirolin.module.base.ui.architecture.LifecycleViewModel
import com.brirolin.module.media.play.render.RenderCallback
import com.brirolin.module.media.play.render.RenderTimeListener
import com.brirolin.module.media.source.api.MediaSource
import com.brirolin.module.media.source.api.SourceFrameListener
import com.brirolin.module.media.source.impl.CameraMediaSource
import com.tg.app.camera.Camera
import com.tg.appcommon.android.TgLogger
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.OnICameraListener

/**
 * The capability flags start true and are narrowed in init from the device attributes, so they are
 * settled before onCreate logs them and startMediaSource reads them.
 */
class VideoChatMediaSourceViewModel(private val device: DeviceItem) : LifecycleViewModel() {
    private lateinit var cameraMediaSource: CameraMediaSource
    /**
     * Set by onDestroy; it makes teardown run once and makes the listener drop connection states
     * that arrive afterwards.
     */
    private var unbound = false
    /**
     * Keeps startMediaSource from enabling receive again when the connected state is reported more
     * than once.
     */
    private var sourceStarted = false

    private lateinit var onICameraListener: OnICameraListener

    /**
     * Frame sizes and control payloads are set through this handler with setValue instead of
     * postValue.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    var connected = false
    var cameraOnline = false
    var firstFrameRendered = false
    var deviceRequireDisconnect = false

    var supportsVideoTransport = true
    var supportsAudioTransport = true
    var supportsTalkback = true
    var videoTransportPersistent = true

    init {
        // Both checks can match the same device; a picture-only device ends with audio, talkback
        // and persistent video all false and only video transport still true.
        if (DeviceItemHelper.onlyPicture(device.attrs)) {
            TgLogger.debug(logTag, "[init] device supports only picture")
            supportsAudioTransport = false
            supportsTalkback = false
            videoTransportPersistent = false
        }

        if (DeviceItemHelper.onlyAudioAndPicture(device.attrs)) {
            TgLogger.debug(logTag, "[init] device supports only picture and audio")
            supportsTalkback = false
            videoTransportPersistent = false
        }
    }

    private fun onCameraConnected() {
        TgLogger.debug(logTag, "[onCameraConnected]")
        connectedStateData.postValue(true)
        // Readiness after connecting: if a frame was already rendered it is ready now; if video is
        // not persistent it is ready without waiting for a frame; otherwise readyToPlay waits for
        // onSurfaceReady.
        if (firstFrameRendered) {
            // The first frame has been rendered!
            readyToPlayData.postValue(true)
        } else if (!videoTransportPersistent) {
            readyToPlayData.postValue(true)
        }
        // Receive is enabled before connected and cameraOnline are set.
        startMediaSource()
        connected = true
        cameraOnline = true
    }

    /**
     * Enables receive only for the transports the device supports, at most once per instance.
     */
    private fun startMediaSource() {
        if (sourceStarted) {
            return
        }

        if (supportsVideoTransport) {
            cameraMediaSource.primaryTransport.enableVideoReceive()
        }
        if (supportsAudioTransport) {
            cameraMediaSource.primaryTransport.enableAudioReceive()
        }

        sourceStarted = true
    }

    private fun initMediaSource() {
        // After 20 s the strategy's onIdle publishes reconnectFailed, while each onActive
        // republishes connectRequested as a new attempt.
        val reconnectionStrategy = TimeoutIdleStrategy(reconnectTimeoutMs)
        reconnectionStrategy.setCallback(object : IdleStrategy.IdleListener {
            override fun onIdle() {
                TgLogger.debug(logTag, "[ReconnectionStrategy][onNoMoreRetry] ")
                reconnectFailedData.postValue(true)
            }

            override fun onActive() {
                TgLogger.debug(logTag, "[ReconnectionStrategy][onRetry] ")
                connectRequestedData.postValue(true)
            }
        })
        TgLogger.debug(logTag, "[initMediaSource] reconnectionStrategy = $reconnectionStrategy")

        onICameraListener = object : OnICameraListener {
            override fun receiveUpdateConnectStates(connectState: Int) {
                // Late states after onDestroy are ignored, even if the hub still delivers them.
                if (unbound) {
                    return
                }

                // Any state other than the two handled ones clears connected, but leaves
                // cameraOnline unchanged and posts nothing.
                when (connectState) {
                    // Connected
                    Camera.CONNECTION_STATE_CONNECTED -> {
                        onCameraConnected()
                    }

                    // Device requires disconnect
                    Camera.CONNECTION_STATE_DEVICE_REQUEST_DISCONNECT -> {
                        handleDeviceRequireDisconnect()
                    }

                    else -> connected = false
                }
            }

            override fun receiveIOCtrlData(sessionId: Int, data: ByteArray) {
                // Each payload is dispatched on the main thread in arrival order, so every reply
                // reaches observers.
                val payload = Pair(sessionId, data)
                mainHandler.post { ioctlPayloadData.value = payload }
            }
        }

        // The reconnection strategy is installed on the hub before the listener is attached;
        // handleDeviceRequireDisconnect and onDestroy later disable it through the hub.
        cameraMediaSource = CameraMediaSource(DeviceItem.createBasicDevice(device)).apply {
            setSourceMode(1)

            primaryTransport.setRetryMaxNum(5)

            cameraHub.reconnectionStrategy = reconnectionStrategy
            cameraHub.setTransportMedia(false)
            cameraHub.addListener(onICameraListener)
        }
    }

    /**
     * Disables reconnection so no further retries follow the device's request, then tells
     * observers through disconnectRequested.
     */
    private fun handleDeviceRequireDisconnect() {
        TgLogger.debug(logTag, "[onDeviceRequireDisconnect] ")
        deviceRequireDisconnect = true
        cameraMediaSource.cameraHub.reconnectionStrategy.setEnabled(false)
        disconnectRequestedData.postValue(true)
    }

    /**
     * Guarded by unbound so repeated calls are harmless; it detaches and stops reconnection but
     * does not otherwise stop the source.
     */
    override fun onDestroy() {
        if (unbound) {
            return
        }

        TgLogger.debug(logTag, "[onUnbind] ${this@VideoChatMediaSourceViewModel}")
        cameraMediaSource.cameraHub.reconnectionStrategy.setEnabled(false)
        cameraMediaSource.cameraHub.removeListener(onICameraListener)
        unbound = true
    }

    /**
     * The capability flags are logged before initMediaSource because init has already fixed them.
     */
    override fun onCreate() {
        TgLogger.debug(logTag, "[onBind] $this")
        TgLogger.debug(
            logTag,
            "[onBind] ———— device = ${device.generateString()}"
        )
        TgLogger.debug(logTag, "[onBind] ———— deviceSupportVideoTransport = $supportsVideoTransport")
        TgLogger.debug(logTag, "[onBind] ———— deviceSupportAudioTransport = $supportsAudioTransport")
        TgLogger.debug(logTag, "[onBind] ———— deviceSupportTalkback = $supportsTalkback")
        TgLogger.debug(logTag, "[onBind] ———— videoTransportPersistent = $videoTransportPersistent")
        initMediaSource()
    }

    /**
     * Each render timeout becomes a timeoutFired event.
     */
    val timeoutListener = RenderTimeListener {
        timeoutFiredData.postValue(true)
    }

    val mediaSourceListener = object : SourceFrameListener {
        // Only the byte count of each non-null video frame is published; null frames are skipped.
        override fun onVideoFrame(frames: AVFrames?) {
            frames?.let {
                val size = it.data.size
                mainHandler.post { frameSizeData.value = size }
            }
        }

        override fun onAudioFrame(frames: AVFrames?) {
        }

    }

    val renderListener = object : RenderCallback {
        // Recording firstFrameRendered lets a later connected state post readyToPlay at once
        // instead of waiting.
        override fun onSurfaceReady() {
            TgLogger.debug(logTag, "[onVideoFirstFrameRendered] ")
            firstFrameRendered = true
            readyToPlayData.postValue(true)
        }

        override fun onSurfaceSizeChanged(width: Int, height: Int, isFirstResize: Boolean) {
        }

        override fun onPlaybackChanged(isStart: Boolean) {
        }
    }

    /**
     * Forces a reconnect on the hub and posts connectRequested; the lateinit source must already
     * exist from onCreate.
     */
    fun connect() {
        TgLogger.debug(logTag, "[connect] ")
        cameraMediaSource.cameraHub.reconnect()
        connectRequestedData.postValue(true)
    }

    /**
     * Valid only after onCreate, since it reads the lateinit source.
     */
    fun getCamera(): Camera {
        return cameraMediaSource.cameraHub.camera
    }

    fun getCameraMediaSource(): MediaSource {
        return cameraMediaSource
    }

    /**
     * Each signal pairs a private mutable holder with a read-only view; every Boolean signal here
     * is only ever posted as true, so observers react to the event, not to a state that later
     * turns false.
     */
    private val disconnectRequestedData = MutableLiveData<Boolean>()
    val disconnectRequested: LiveData<Boolean> = disconnectRequestedData

    private val reconnectFailedData = MutableLiveData<Boolean>()
    val reconnectFailed: LiveData<Boolean> = reconnectFailedData

    private val readyToPlayData = MutableLiveData<Boolean>()
    val readyToPlay: LiveData<Boolean> = readyToPlayData

    private val frameSizeData = MutableLiveData<Int>()
    val frameSize: LiveData<Int> = frameSizeData

    private val timeoutFiredData = MutableLiveData<Boolean>()
    val timeoutFired: LiveData<Boolean> = timeoutFiredData

    private val connectedStateData = MutableLiveData<Boolean>()
    val connectedState: LiveData<Boolean> = connectedStateData

    private val connectRequestedData = MutableLiveData<Boolean>()
    val connectRequested: LiveData<Boolean> = connectRequestedData

    /**
     * Pairs a session id with its raw reply bytes, delivered in arrival order through mainHandler.
     */
    private val ioctlPayloadData = MutableLiveData<Pair<Int, ByteArray>>()
    val ioctlPayload: LiveData<Pair<Int, ByteArray>> = ioctlPayloadData


    override fun onPause() {
        TgLogger.debug(logTag, "[onPause] ${this@VideoChatMediaSourceViewModel}")
    }

    override fun onResume() {
        TgLogger.debug(logTag, "[onResume] ${this@VideoChatMediaSourceViewModel}")
    }

    companion object {
        private const val logTag = "_VideoChat_MediaSourceViewModel_"
        /**
         * Passed to TimeoutIdleStrategy in initMediaSource.
         */
        private const val reconnectTimeoutMs = 20_000L
    }
}
