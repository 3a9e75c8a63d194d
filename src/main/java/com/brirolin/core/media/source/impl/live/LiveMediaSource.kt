/*
 * Drives live viewing on the facade's camera. startVideo applies the stored channel and the
 * inherited subType, starts showing, then sends the stored quality through IOCtrlSender.
 * setQuality and setChannel change state that later calls reuse.
 */
package com.brirolin.core.media.source.impl.live

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.media.source.impl.DeviceMediaSource
import com.tg.app.camera.IOCtrlSender
import com.tg.appcommon.android.TgLogger

class LiveMediaSource(deviceFacade: DeviceFacade) : DeviceMediaSource(deviceFacade) {
    /**
     * Starts at MAX. It is sent on every startVideo, and sent at once by setQuality if the camera
     * is connected.
     */
    private var quality: LiveQuality = LiveQuality.MAX
    /**
     * The same value is passed to setVideoChannel and as the first argument of sendControl.
     */
    private var channel = 2

    override fun getType(): Int {
        return 2
    }

    override fun startVideo() {
        val camera = deviceFacade!!.camera
        // Returns early if a live stream is already running, so a repeated call neither
        // reconfigures nor restarts it.
        if (camera == null || !camera.isConnected || camera.isRunningLiveVideo()) {
            return
        }
        TgLogger.infoWithProcess(TAG, "[startVideo] internalVideoChannel = $channel")
        TgLogger.infoWithProcess(TAG, "[startVideo] internalCameraIndex = $subType")
        // Channel and camera index are set before startShow so the new stream uses them; quality
        // is sent only after the show starts.
        camera.setVideoChannel(channel)
        camera.setCameraIndex(subType)
        camera.startShow()
        IOCtrlSender(camera)
            .sendControl(channel, quality.asInstructionValue())
    }

    override fun stopVideo() {
        if (deviceFacade!!.isCameraConnected()) {
            TgLogger.infoWithProcess(TAG, "[stopVideo] ")
            val camera = deviceFacade.camera
            camera?.stopShow()
        }
    }

    override fun startAudio() {
        val camera = deviceFacade!!.camera
        if (camera == null || !camera.isConnected) {
            return
        }
        camera.startAudio()
    }

    override fun stopAudio() {
        if (deviceFacade!!.isCameraConnected()) {
            val camera = deviceFacade.camera
            camera?.stopAudio()
        }
    }

    /**
     * The quality is stored first, so if the camera is offline now, the next startVideo still
     * sends it.
     */
    fun setQuality(quality: LiveQuality) {
        this.quality = quality
        val camera = deviceFacade!!.camera
        if (camera != null && camera.isConnected) {
            IOCtrlSender(camera)
                .sendControl(channel, quality.asInstructionValue())
        }
    }

    /**
     * Only stores the value; it takes effect on the next startVideo or setQuality call.
     */
    fun setChannel(channel: Int) {
        this.channel = channel
    }

    private companion object {
        const val TAG = "DeviceMediaSource_Live_"
    }
}
