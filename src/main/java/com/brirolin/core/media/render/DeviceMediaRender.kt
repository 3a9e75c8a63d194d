/*
 * Plays a MediaSource's video and audio frames on a TextureView that this class owns, and passes
 * the same frames to a screen recorder while it is recording. Frames arrive through two consumers
 * registered on the source. Each frame is dropped until the view has a parent; after that, the
 * first frames create the video and audio decoders. The video decoder is bound to the view only
 * once there is a decoder, a parent, an available surface and a nonzero codec id. For that reason,
 * binding is tried both when the decoder is created and when the surface becomes available. Scale,
 * rotation and format changes are posted through the parent and then sized from the parent's
 * measured size.
 */
package com.brirolin.core.media.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Consumer
import app.events.Callback
import com.brirolin.core.media.source.MediaFrame
import com.brirolin.core.media.source.MediaSource
import com.brirolin.module.media.play.render.ForceSizeTextureView
import com.tg.appcommon.android.TgLogger
import com.tg.data.media.AudioDecoder
import com.tg.data.media.MjpegVideoDecoder
import com.tg.data.media.OnMediaPlayListener
import com.tg.data.media.VideoDecoder
import com.tg.data.media.VideoDecoderFactory

class DeviceMediaRender(
    val context: Context,
    val mediaSource: MediaSource
) {


    /**
     * Receives each video timestamp from the decoder's onMediaPlayUpdated callback.
     */
    private var playPositionListener: Consumer<Any>? = null

    /**
     * Codec id from the last video frame that had a nonzero id; binding is refused while this is
     * still 0.
     */
    private var codecId: Int = 0

    /**
     * Clockwise degrees, always 0, 90, 180 or 270. It is applied to textureView.rotation, and 90
     * or 270 makes the resize swap the video's width and height.
     */
    private var rotation: Int = 0
    private var firstFrameListener: Callback? = null
    /**
     * Gets the decoder's (width, height) on every format change, with 0 for a side the decoder
     * cannot supply.
     */
    private var videoSizeListener: Consumer<Pair<Int, Int>>? = null

    private var audioDecoder: AudioDecoder? = null
    private var videoDecoder: VideoDecoder? = null
    private val textureView = ForceSizeTextureView(context)

    /**
     * Read only when createAudioDecoderOnce builds a decoder, so a decoder that already exists
     * keeps the mode it was built with.
     */
    private var audioOutputMode = AudioOutputMode.MODE_NORMAL
    private var scaleMode: ScaleMode = ScaleMode.RATIO

    private val screenRecorder = DeviceScreenRecorder(context)

    /**
     * Each frame handler checks these first, so frames that arrive after disabling are dropped
     * even before the listener is removed.
     */
    private var videoEnabled = true
    private var audioEnabled = true

    private val videoFrameConsumer = Consumer<MediaFrame> {
        handleVideoFrame(it)
    }

    private val audioFrameConsumer = Consumer<MediaFrame> {
        handleAudioFrame(it)
    }

    /**
     * The surface listener is set before any attach, so the first available surface can bind a
     * decoder that frames have already created.
     */
    init {
        mediaSource.addListener(videoFrameConsumer)
        mediaSource.addSecondaryListener(audioFrameConsumer)

        textureView.rotation = rotation.toFloat()
        textureView.surfaceTextureListener = createSurfaceTextureListener()
    }

    fun getScreenRecorder(): DeviceScreenRecorder {
        return screenRecorder
    }

    /**
     * The null check and the creation share this object's monitor with createAudioDecoderOnce, so
     * frames that arrive together still create only one decoder. The codec is fixed by the first
     * frame that gets here.
     */
    @Synchronized
    private fun createVideoDecoderOnce(codecId: Int) {
        if (videoDecoder != null) return

        videoDecoder = VideoDecoderFactory.create(codecId)

        videoDecoder?.let {
            it.setPlayListener(object : OnMediaPlayListener {
                override fun onMediaPlayChanged(cursor: Boolean) {
                }

                override fun onMediaPlayFirstTimestamp(timestamp: Long) {
                }

                override fun onMediaPlayUpdated(timestamp: Long) {
                    playPositionListener?.accept(timestamp)
                    // Video timestamps drive audio sync, so audio follows the video's play
                    // position.
                    audioDecoder?.setVideoSyncPts(timestamp)
                }

                override fun onMediaCloudPlayUpdated(timestamp: Long) {
                }
            })

            it.start()
            bindTextureViewToVideoDecoder()
            TgLogger.infoWithProcess(LOG_TAG, "[createVideoDecoderOnce] ")
            // On each format change, the layout is resized to the new video size. The first-frame
            // callback is posted to the main looper 200 ms later, and the size listener is told
            // the new dimensions.
            it.setFormatChangedListener {
                TgLogger.infoWithProcess(LOG_TAG, "[onFormatChanged] ")
                scheduleResize()
                Handler(Looper.getMainLooper()).postDelayed({
                    firstFrameListener?.invoke()
                }, 200)
                videoSizeListener?.accept(
                    Pair(
                        videoDecoder?.videoWidth ?: 0,
                        videoDecoder?.videoHeight ?: 0
                    )
                )
            }
        }
    }

    private fun handleAudioFrame(frame: MediaFrame) {
        if (!audioEnabled) return
        // No decoder is created and nothing is recorded while the view is detached.
        if (textureView.parent == null) return

        createAudioDecoderOnce()
        audioDecoder?.addAudio(frame.data)
        if (screenRecorder.isRecording) {
            // The recorder gets the same raw frame data that was handed to the decoder.
            screenRecorder.writeAudio(frame.data)
        }
    }

    private fun handleVideoFrame(frame: MediaFrame) {
        if (!videoEnabled) return
        if (textureView.parent == null) return

        val codecId = frame.data.mediaCodec
        // A frame with codec id 0 is neither decoded nor recorded.
        if (codecId == 0) return

        this.codecId = codecId

        createVideoDecoderOnce(codecId)
        videoDecoder?.addVideo(frame.data)

        // The recorder is told the codec on every frame, even when it is not recording, so it
        // knows the codec before writeVideo is first called.
        screenRecorder.setCodecId(codecId)

        if (screenRecorder.isRecording) {
            screenRecorder.writeVideo(frame.data)
        }
    }

    @Synchronized
    private fun createAudioDecoderOnce() {
        if (audioDecoder != null) return
        TgLogger.infoWithProcess(LOG_TAG, "[createAudioDecoderOnce] ")
        audioDecoder = AudioDecoder()
        audioDecoder?.let {
            it.setAudioPlayInCommunicationMode(audioOutputMode == AudioOutputMode.MODE_IN_COMMUNICATION)
            it.start()
        }
    }

    /**
     * Each guard only logs and returns, with no retry of its own. The next call from
     * createVideoDecoderOnce or onSurfaceTextureAvailable tries again, so whichever of the two
     * happens last does the binding.
     */
    private fun bindTextureViewToVideoDecoder() {
        if (videoDecoder == null) {
            TgLogger.infoWithProcess(LOG_TAG, "[bindTextureViewToVideoDecoder] videoDecoder == null")
            return
        }

        if (textureView.parent == null) {
            TgLogger.infoWithProcess(
                LOG_TAG,
                "[bindTextureViewToVideoDecoder] textureView.parent == null"
            )
            return
        }

        if (!textureView.isAvailable) {
            TgLogger.infoWithProcess(
                LOG_TAG,
                "[bindTextureViewToVideoDecoder] textureView.isAvailable == false"
            )
            return
        }

        if (codecId == 0) {
            TgLogger.infoWithProcess(LOG_TAG, "[bindTextureViewToVideoDecoder] codecId == 0")
            return
        }

        TgLogger.infoWithProcess(LOG_TAG, "[bindTextureViewToVideoDecoder] ")
        videoDecoder?.let {
            it.initMediaSync(textureView, codecId)
            it.setPlayType(mediaSource.getType())
        }
    }

    fun attach(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) {
        TgLogger.infoWithProcess(LOG_TAG, "[attach] parent = $parent")
        // A view that is already attached must be detached first before it can be moved to another
        // parent.
        if (textureView.parent != null) {
            throw IllegalStateException("textureView already attached")
        }
        parent.addView(textureView, layoutParams)
    }

    /**
     * Captures at the decoder's video size, not the view's size. Returns null when there is no
     * decoder, no parent or no surface, or when either side is still 0.
     */
    fun captureFrame(): Bitmap? {
        return if (videoDecoder != null && textureView.parent != null && textureView.isAvailable) {
            val w = videoDecoder?.videoWidth ?: 0
            val h = videoDecoder?.videoHeight ?: 0
            if (w > 0 && h > 0) {
                textureView.getBitmap(w, h)
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Disabling clears the video decoder, stops audio and removes both listeners; enabling
     * restarts the decoders and registers the listeners again. The decoder objects themselves are
     * kept.
     */
    fun resetPlayback() {
        setVideoEnabled(false)
        setAudioEnabled(false)
        setVideoEnabled(true)
        setAudioEnabled(true)
    }

    fun setVideoEnabled(enabled: Boolean) {
        videoEnabled = enabled
        if (enabled) {
            videoDecoder?.start()
            mediaSource.addListener(videoFrameConsumer)
        } else {
            // Video is cleared here, while audio is stopped; both get start() again when they are
            // enabled.
            videoDecoder?.clear()
            mediaSource.removeListener(videoFrameConsumer)
        }
    }

    fun setAudioEnabled(enabled: Boolean) {
        audioEnabled = enabled
        if (enabled) {
            audioDecoder?.start()
            mediaSource.addSecondaryListener(audioFrameConsumer)
        } else {
            audioDecoder?.stop()
            mediaSource.removeSecondaryListener(audioFrameConsumer)
        }
    }

    /**
     * Only removes the view. The source listeners stay in place; the decoders go with the view's
     * surface and are made again from the frames after the next attach.
     */
    fun detach() {
        TgLogger.infoWithProcess(LOG_TAG, "[detach] parent = ${textureView.parent}")
        val parent = textureView.parent
        if (parent is ViewGroup) {
            parent.removeView(textureView)
        }
    }

    fun setScaleMode(mode: ScaleMode) {
        TgLogger.infoWithProcess(LOG_TAG, "[setScaleMode] $mode")
        scaleMode = mode
        // The mode is stored even when detached; it is used by the next resize that runs.
        scheduleResize()
    }

    fun setRotation(rotation: Rotation) {
        TgLogger.infoWithProcess(LOG_TAG, "[setRotation] $rotation")
        this.rotation = when (rotation) {
            Rotation.CW_0 -> 0
            Rotation.CW_90 -> 90
            Rotation.CW_180 -> 180
            Rotation.CW_270 -> 270
        }
        textureView.rotation = this.rotation.toFloat()
        scheduleResize()
    }

    /**
     * The resize runs from the parent's message queue, after the layout pass already queued there.
     * Nothing is scheduled without a parent.
     */
    fun scheduleResize() {
        val parent = textureView.parent
        if (parent is ViewGroup) {
            parent.post {
                TgLogger.infoWithProcess(LOG_TAG, "[resize] invoke internal")
                resizeInternal()
            }
        } else {
            TgLogger.infoWithProcess(LOG_TAG, "[resize] not attached")
        }
    }

    private fun resizeInternal() {
        TgLogger.infoWithProcess(LOG_TAG, "[resizeInternal] ")

        val decoder = videoDecoder ?: return
        val parent = textureView.parent ?: return

        val isPortrait = (rotation == 90 || rotation == 270)

        var videoHeight = 0
        var videoWidth = 0
        if (isPortrait) {
            videoHeight = decoder.videoWidth
            videoWidth = decoder.videoHeight
        } else {
            videoHeight = decoder.videoHeight
            videoWidth = decoder.videoWidth
        }
        // Skipped until the decoder reports a video size.
        if (videoWidth <= 0 || videoHeight <= 0) return

        // displayed width / height, with the video's sides swapped when rotated by 90 or 270
        val ratio = videoWidth.toFloat() / videoHeight
        val parentView = parent as View
        textureView.post {
            applyLayout(parentView, this, ratio, isPortrait)
        }
    }

    /**
     * Rounds up to an even number: 607 becomes 608, and 1080 stays 1080.
     */
    private fun alignEven(w: Int): Int = ((w + 1) / 2) * 2

    private fun createSurfaceTextureListener() = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(tex: SurfaceTexture?, w: Int, h: Int) {
            TgLogger.infoWithProcess(LOG_TAG, "[onSurfaceTextureAvailable] ${w} x ${h}")
            bindTextureViewToVideoDecoder()
        }

        override fun onSurfaceTextureSizeChanged(tex: SurfaceTexture?, w: Int, h: Int) {
            TgLogger.infoWithProcess(LOG_TAG, "[onSurfaceTextureSizeChanged] ${w} x ${h}")
        }

        // Returning false tells TextureView not to release the SurfaceTexture itself. Both
        // decoders are stopped and dropped, so they are created again on the next frames.
        override fun onSurfaceTextureDestroyed(tex: SurfaceTexture?): Boolean {
            // Clearing the fields lets createVideoDecoderOnce and createAudioDecoderOnce build new
            // decoders from later frames.
            videoDecoder?.stop()
            audioDecoder?.stop()
            videoDecoder = null
            audioDecoder = null
            TgLogger.infoWithProcess(LOG_TAG, "[onSurfaceTextureDestroyed] ")
            return false
        }

        override fun onSurfaceTextureUpdated(tex: SurfaceTexture?) {}
    }

    fun setFirstFrameListener(onFirstFrameRendered: Callback) {
        this.firstFrameListener = onFirstFrameRendered
    }

    enum class ScaleMode {
        RATIO,
        FILL
    }

    enum class Rotation {
        CW_0,
        CW_90,
        CW_180,
        CW_270
    }

    companion object {
        private const val LOG_TAG = "DeviceMediaRender_"

        /**
         * In RATIO mode, the largest box with the given ratio that fits the parent is used; in
         * FILL mode, the parent's size is used as it is. For example, with a 1080x1920 parent and
         * a ratio of 1.778, expectedH is 607, which is less than 1920, so the result is 1080x608.
         * For a portrait layout, the ratio is computed from the swapped sides and the layout sides
         * are swapped back, because the view itself is rotated. For example, with a ratio of
         * 0.5625, the box is 1080x1920, so lp becomes 1920x1080, which shows as 1080 wide by 1920
         * tall after the 90-degree rotation.
         */
        private fun applyLayout(
            parentView: View,
            render: DeviceMediaRender,
            ratio: Float,
            isPortrait: Boolean
        ) {
            var parentWidth = parentView.measuredWidth
            var parentHeight = parentView.measuredHeight

            if (render.scaleMode == ScaleMode.RATIO) {
                val expectedH = (parentWidth / ratio).toInt()
                if (parentHeight > expectedH) {
                    parentHeight = expectedH
                } else {
                    parentWidth = (parentHeight * ratio).toInt()
                }
            }

            val w = render.alignEven(parentWidth)
            val h = render.alignEven(parentHeight)
            val lp = render.textureView.layoutParams

            lp.width = if (isPortrait) h else w
            lp.height = if (isPortrait) w else h

            // The view's forced size is kept equal to the new layout params.
            render.textureView.setCustomWidth(lp.width)
            render.textureView.setCustomHeight(lp.height)

            val decoder = render.videoDecoder
            // An MJPEG decoder is also given the display size.
            if (decoder is MjpegVideoDecoder) {
                decoder.setDispWidth(lp.width)
                decoder.setDispHeight(lp.height)
            }

            render.textureView.layoutParams = lp
        }
    }
}
