/*
 * Plays recorded video from the facade's camera, starting at a position in epoch milliseconds that
 * defaults to today's local midnight. startVideo registers a listener and plays from that
 * position. seek moves the position and clears the camera buffer. Timestamps the device reports
 * while playing reach the consumer set by setOnReceiveNextPart, converted to milliseconds.
 */
package com.brirolin.core.media.source.impl.local

import androidx.core.util.Consumer
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.media.source.impl.DeviceMediaSource
import com.tg.appcommon.android.TgLogger
import com.tg.data.media.OnICameraPlaybackListener
import java.util.Calendar
import java.util.Date

class PlaybackMediaSource(deviceFacade: DeviceFacade) : DeviceMediaSource(deviceFacade) {
    /**
     * Epoch milliseconds where playback starts; startVideo does nothing while it is zero or
     * negative.
     */
    private var position: Long = 0
    private var nextPartCallback: Consumer<Long>? = null

    init {
        // todayStartMillis is a computed getter with no backing field, so reading it here, before
        // later property initializers run, is valid.
        this.position = todayStartMillis
    }

    override fun getType(): Int {
        return 3
    }

    override fun startVideo() {
        val camera = deviceFacade?.camera
        if (camera != null && camera.isConnected) {
            if (position > 0) {
                TgLogger.infoWithProcess(TAG, "[startVideo] ")
                // The listener is registered before playback begins, so no reported timestamp is
                // missed.
                camera.setPlaybackListener(playbackListener)
                camera.playback_PlayRecord(position)
            }
        }
    }

    override fun stopVideo() {
        if (deviceFacade != null && deviceFacade!!.isCameraConnected()) {
            TgLogger.infoWithProcess(TAG, "[stopVideo] ")
            val camera = deviceFacade!!.camera
            // The listener is detached before playback stops, so no timestamps reach the consumer
            // after stopVideo.
            camera?.setPlaybackListener(null)
            camera?.playback_stopShow()
        }
    }

    override fun startAudio() {
        val camera = deviceFacade?.camera
        if (camera != null && camera.isConnected) {
            camera.startAudio()
        }
    }

    override fun stopAudio() {
        if (deviceFacade != null && deviceFacade!!.isCameraConnected()) {
            val camera = deviceFacade!!.camera
            camera?.stopAudio()
        }
    }

    /**
     * The time must be epoch milliseconds, matching position. The buffer is cleared only if the
     * camera is connected; setVideoEnabled(true) from the parent class is called in every case.
     */
    fun seek(time: Long) {
        TgLogger.infoWithProcess(TAG, "[seek] $time")
        position = time
        if (deviceFacade != null) {
            val camera = deviceFacade!!.camera
            if (camera != null && camera.isConnected) {
                camera.playback_clearBuffer()
            }
        }
        setVideoEnabled(true)
    }

    /**
     * Only one consumer is kept, so a second call replaces the first.
     */
    fun setOnReceiveNextPart(onReceiveNextPart: Consumer<Long>) {
        this.nextPartCallback = onReceiveNextPart
    }


    private val playbackListener: OnICameraPlaybackListener =
        OnICameraPlaybackListener { timestamp -> onPlaybackData(timestamp) }

    private val todayStartMillis: Long
        get() {
            // Uses the default time zone and current time. Called at 14:35:20.500 local, it
            // returns the same day's 00:00:00.000 in epoch milliseconds.
            val calendar = Calendar.getInstance()
            calendar.setTime(Date())
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            return calendar.getTime().getTime()
        }

    // 设备回传的时间单位为秒，转换为毫秒
    private fun onPlaybackData(time: Long) {
        // With no consumer registered, the timestamp is dropped. With one, a device value of 90
        // becomes 90000.
        if (nextPartCallback != null) {
            nextPartCallback!!.accept(time * 1000)
        }
    }

    private companion object {
        const val TAG = "DeviceMediaSource_Playback_"
    }
}
