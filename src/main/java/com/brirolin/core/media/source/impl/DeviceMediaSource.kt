/*
 * Bridges a DeviceFacade camera into the MediaSource frame pipeline. Enabling video or audio runs
 * a permission step, registers the shared AV listener on the camera, and then either starts the
 * stream or asks the facade to connect. The connect-status observer registered in init finishes
 * that path: once a connection reports SUCCESS, it restarts whichever streams are still enabled.
 * Incoming frames are filtered by the enabled flags and by subType. Video goes to dispatchFrame
 * and audio to dispatchSecondaryFrame. Subclasses supply the start and stop calls for each stream.
 */
package com.brirolin.core.media.source.impl

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.ConnectState
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.brirolin.core.media.source.MediaFrame
import com.brirolin.core.media.source.MediaSource
import com.tg.appcommon.android.TgLogger
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.OnICameraAVListener

/**
 * 设备来源视频源
 */
abstract class DeviceMediaSource(val deviceFacade: DeviceFacade) : MediaSource() {

    /**
     * Forwards every connect state to onConnectStatus, which is where a stream started by
     * connect() actually gets started.
     */
    private val connectStatusListener = Consumer<ConnectState> {
        onConnectStatus(this, it)
    }

    /**
     * Picks which video stream is forwarded: both video callbacks drop frames whose subType
     * differs. It stays 0 until assignSubType changes it.
     */
    protected var subType: Int = 0

    /**
     * A single listener instance, so every registerCameraAVListener call in this class passes the
     * same object.
     */
    private val avListener = object : OnICameraAVListener {
        override fun receiveAudioData(frames: AVFrames?) {
            // Audio frames are dropped unless isAudioEnabled is set, which setAudioEnabled(true)
            // sets before audio is started.
            if (!isAudioEnabled) {
                return
            }

            frames?.let {
                pushAudioFrame(this@DeviceMediaSource, MediaFrame(it))
            }
        }

        override fun receiveSubVideoData(frames: AVFrames?) {
            // Video frames are gated by isVideoEnabled, which setVideoEnabled(true) sets when video
            // is enabled.
            if (!isVideoEnabled) {
                return
            }

            frames?.let {
                // For example, with subType 1, a frame tagged 0 is discarded here.
                if (it.subType == subType) {
                    pushVideoFrame(this@DeviceMediaSource, MediaFrame(it))
                }
            }
        }

        // Main video path; it has the same flag check and subType filter as receiveSubVideoData,
        // and both feed dispatchFrame.
        override fun receiveVideoData(frames: AVFrames?) {
            if (!isVideoEnabled) {
                return
            }

            frames?.let {
                if (it.subType == subType) {
                    pushVideoFrame(this@DeviceMediaSource, MediaFrame(it))
                }
            }
        }
    }

    /**
     * Observing from construction means a later connect() triggered by an enable call is seen.
     * Until a stream is enabled, a SUCCESS status starts nothing.
     */
    init {
        deviceFacade.observeConnectStatus(connectStatusListener)
    }

    // region Video enable | Start

    override fun setVideoEnabled(enabled: Boolean) {
        // super runs first so the enabled flag already holds the new value when the permission
        // callback and the frame callbacks read it.
        super.setVideoEnabled(enabled)

        TgLogger.infoWithProcess(TAG, "[enableVideoProduce] $enabled")

        if (enabled) {
            requestPermission(Consumer {
                onVideoTransportPermission(this, it)
            })
        } else {
            // Disabling only stops the stream; the AV listener stays registered, and frames are
            // then dropped by the isVideoEnabled check.
            stopVideo()
        }
    }

    protected abstract fun startVideo()

    protected abstract fun stopVideo()

    // endregion

    // region Audio enable | Start

    override fun setAudioEnabled(enabled: Boolean) {
        // Same order as for video: the flag is updated before permission is requested.
        super.setAudioEnabled(enabled)

        TgLogger.infoWithProcess(TAG, "[enableAudioProduce] $enabled")

        if (enabled) {
            requestPermission(Consumer {
                onAudioTransportPermission(this, it)
            })
        } else {
            stopAudio()
        }
    }

    protected abstract fun startAudio()

    protected abstract fun stopAudio()

    // endregion

    // Common

    private fun requestPermission(consumer: Consumer<Ret>) {
        // Always answers success synchronously, so the consumer runs before setVideoEnabled or
        // setAudioEnabled returns.
        consumer.accept(Ret.success())
    }

    // region Helper Methods

    fun assignSubType(subType: Int) {
        // Affects only frames received afterwards; the running stream is not restarted.
        this.subType = subType
    }

    // endregion

    private companion object {

        const val TAG = "DeviceMediaSource_"

        fun pushVideoFrame(source: DeviceMediaSource, mediaFrame: MediaFrame) {
            source.dispatchFrame(mediaFrame)
        }

        fun pushAudioFrame(source: DeviceMediaSource, mediaFrame: MediaFrame) {
            source.dispatchSecondaryFrame(mediaFrame)
        }

        /**
         * On a refused result, the video stream is stopped. Otherwise the listener is registered
         * before the stream starts, and registration is skipped if camera is null. When the camera
         * is not connected, only connect() is called, and startVideo follows later from
         * onConnectStatus on SUCCESS.
         */
        private fun onVideoTransportPermission(source: DeviceMediaSource, it: Ret) {
            TgLogger.infoWithProcess(TAG, "[enableVideoTransport] permission $it")

            if (!it.success) {
                source.stopVideo()
                return
            }

            source.deviceFacade.camera?.registerCameraAVListener(source.avListener)

            if (!source.deviceFacade.isCameraConnected()) {
                TgLogger.infoWithProcess(TAG, "[enableVideoTransport] connect")
                source.deviceFacade.connect()
            } else {
                TgLogger.infoWithProcess(TAG, "[enableVideoTransport] start video")

                source.startVideo()
            }
        }

        /**
         * Audio counterpart of onVideoTransportPermission: stops on refusal, otherwise registers
         * the listener and either connects or calls startAudio.
         */
        private fun onAudioTransportPermission(source: DeviceMediaSource, it: Ret) {
            TgLogger.infoWithProcess(TAG, "[enableAudioTransport] permission $it")

            if (!it.success) {
                source.stopAudio()
                return
            }

            source.deviceFacade.camera?.registerCameraAVListener(source.avListener)

            if (!source.deviceFacade.isCameraConnected()) {
                TgLogger.infoWithProcess(TAG, "[enableAudioTransport] connect")
                source.deviceFacade.connect()
            } else {
                TgLogger.infoWithProcess(TAG, "[enableAudioTransport] start audio")

                source.startAudio()
            }
        }

        /**
         * Every status other than SUCCESS is ignored. On SUCCESS, each enabled stream re-registers
         * the listener and restarts, so a reconnect resumes both. With both streams enabled, the
         * same listener is registered twice.
         */
        private fun onConnectStatus(source: DeviceMediaSource, it: ConnectState) {
            TgLogger.infoWithProcess(TAG, "[connect-status] status = ${it.status}")

            if (it.status != Status.SUCCESS) {
                return
            }

            if (source.isVideoEnabled) {
                TgLogger.infoWithProcess(TAG, "[connect-status] resume video")

                source.deviceFacade.camera?.registerCameraAVListener(source.avListener)
                source.startVideo()
            }

            if (source.isAudioEnabled) {
                TgLogger.infoWithProcess(TAG, "[connect-status] resume audio")
                source.deviceFacade.camera?.registerCameraAVListener(source.avListener)

                source.startAudio()
            }
        }
    }
}
