/*
 * Plays cloud-stored recordings for one device by downloading them from OSS and decoding them into
 * media frames. Construction looks up the device's numeric id and decrypt key in the background.
 * seek() checks the time against the DataSource range, rebuilds the decode and download threads,
 * and queues the time. The download loop takes times from that queue and feeds downloaded bytes to
 * the decoder, whose callbacks dispatch video and audio frames. At each decoded file start a
 * follow-up 5-second step is scheduled, so playback advances chunk by chunk until endTime.
 */
package com.brirolin.core.media.source.impl.cloud

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.oss.OssDownloader
import deviceinfo.DeviceInfoQuery
import app.transfer.DataListener
import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.TimeUtils
import com.brirolin.core.data.structure.Device
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.media.source.MediaFrame
import com.brirolin.core.media.source.MediaSource
import com.tg.appcommon.android.TgLogger
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.CloudDecodeThread
import com.tg.data.media.OnCloudDecodeEmptyListener
import com.tg.data.media.OnCloudDecodeListener
import java.util.concurrent.LinkedBlockingQueue

/**
 * @desc 消费云存的播放数据
 */
class CloudStorageMediaSource(
    private val context: Context,
    private val deviceId: String
) : MediaSource() {

    override fun getType(): Int = 1

    /**
     * Runs on the main looper. Queued seeks and the delayed seekNext calls all go through it, so
     * one removeCallbacksAndMessages(null) call drops every pending one.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /** Time Queue */
    private val timeQueue = LinkedBlockingQueue<Long>()

    /** do download */
    private var downloadLoop: DownloadLoop? = null
    /**
     * Set to a new Thread on every restart. The previous loop is ended through its running flag
     * and an interrupt.
     */
    private var downloadThread: Thread? = null

    /** do decode */
    private var cloudDecodeThread: CloudDecodeThread? = null
    private var decodeThread: Thread? = null
    /**
     * Makes startDecodeThread a no-op while a decoder is running. stopDecodeThread resets it, so
     * the next start builds a fresh CloudDecodeThread.
     */
    private var decodeStarted = false

    /** SubType */
    private var subType = 0

    /** Device Id to download oss file */
    private var deviceIdLong = 0L

    /** 解密Key */
    private var decryptKey: String = ""

    /** Oss Download Session */
    private var ossReady = false
    private var ossSession: OssDownloader? = null
    /**
     * The listener sets this on an OSS error once the session is ready, and onData clears it
     * again.
     */
    private var ossError = false
    /**
     * Holds the time the download loop last took from the queue. seekNext steps from it, and
     * onOssInitSuccess queues it again.
     */
    private var currentTime = 0L

    /** check force stop */
    private var stopped = false

    /** Data Source */
    private var dataSource: DataSource? = null

    init {
        // Runs at construction. Until the callback arrives, deviceIdLong stays 0 and decryptKey
        // stays empty, so a seek made earlier reports "empty decryptKey" while the download thread
        // still starts.
        DeviceInfoQuery.queryDeviceInfo(deviceId) {
            this.onDeviceQueried(it)
        }
    }

    /**
     * Shares the instance lock with the download loop's session block, so a session cannot be
     * replaced while it is being torn down. Download stops first so no new session is created.
     * ossReady goes false so late OSS callbacks are ignored. The queue is cleared so stale times
     * are not used after a restart.
     */
    @Synchronized
    private fun stop() {
        TgLogger.infoWithProcess(TAG, "[$deviceId][stop] ")
        stopped = true

        stopDownloadThread()
        stopDecodeThread()

        ossReady = false

        cloudDecodeThread?.clearData()
        ossSession?.cancel()
        ossSession?.onDestroy()

        timeQueue.clear()

        // With a null session the loop's ossId check fails next time, which forces a new
        // OssDownloader.
        ossSession = null
    }

    private fun startDownloadThread() {
        TgLogger.infoWithProcess(TAG, "[$deviceId][startDownloadThread] ")
        // A new DownloadLoop is made each time, because a stopped loop's run() has already
        // returned.
        this.downloadLoop = DownloadLoop().apply {
            setRunning(true)
        }
        this.downloadThread = Thread(downloadLoop)
        this.downloadThread?.start()
    }

    private fun startDecodeThread() {
        if (decodeStarted) {
            return
        }
        if (TextUtils.isEmpty(decryptKey)) {
            TgLogger.infoWithProcess(TAG, "[$deviceId][startDecodeThread] failed, decryptKey empty")
            getResultCallback()?.accept(Ret.error(-1, "empty decryptKey"))
            return
        }
        cloudDecodeThread = CloudDecodeThread()
        cloudDecodeThread?.setListener(decodeListener)
        cloudDecodeThread?.setEmptyListener(emptyListener)
        cloudDecodeThread?.setDesKey(decryptKey)
        cloudDecodeThread?.resume()
        // The thread runs the CloudDecodeThread object itself, so the decodeListener callbacks
        // fire on that thread.
        decodeThread = Thread(cloudDecodeThread!!)
        decodeThread?.start()
        TgLogger.infoWithProcess(TAG, "[$deviceId][startDecodeThread] ")
        decodeStarted = true
    }

    private fun stopDecodeThread() {
        TgLogger.infoWithProcess(TAG, "[$deviceId][stopDecodeThread] ")
        cloudDecodeThread?.clearData()
        cloudDecodeThread?.stop()
        // The interrupt is wrapped in runCatching so any exception it raises during teardown is
        // not thrown.
        runCatching {
            decodeThread?.let {
                if (!it.isInterrupted) {
                    it.interrupt()
                }
            }
        }
        decodeStarted = false
    }

    /**
     * The decoder starts before the download thread so that a consumer exists before onData can
     * hand over bytes. stop() is called first, so a restart never leaves two loops draining
     * timeQueue.
     */
    private fun restartThread() {
        TgLogger.infoWithProcess(TAG, "[$deviceId][restartThread]")
        stop()
        startDecodeThread()
        startDownloadThread()
        // Cleared only after both threads are running, so setAudioEnabled/setVideoEnabled do not
        // restart again.
        stopped = false
    }

    /** Seek */
    private fun seekInternal(time: Long) {
        TgLogger.infoWithProcess(TAG, "[$deviceId][seekInternal] ${TimeUtils.formatDateTime(time)}")
        // Dropping pending posts means only the latest seek reaches the queue. Example: seek(t1)
        // then seek(t2) before the first post runs offers only t2. A pending seekNext is cancelled
        // as well.
        handler.removeCallbacksAndMessages(null)
        handler.post { timeQueue.offer(time) }
    }

    private fun seekNext() {
        if (ossReady.not()) {
            TgLogger.infoWithProcess(TAG, "[$deviceId][seekNext] skip, oss not ready")
            return
        }
        // Steps 5000 ms ahead. Example: with currentTime 10_000 and range [0, 12_000), next is
        // 15_000, which fails next < endTime, so nothing is queued. With endTime 60_000, 15_000 is
        // sought.
        val next = currentTime + (5 * 1000)
        dataSource?.let {
            val startTime = it.startTime ?: 0
            val endTime = it.endTime ?: 0
            if (next >= startTime && next < endTime) {
                seekInternal(next)
            } else {
                TgLogger.infoWithProcess(TAG, "[$deviceId][seekNext] no more next")
            }
        }
    }

    /**
     * Parse Device
     * @param result 设备结果
     */
    private fun onDeviceQueried(result: Resp<Device>) {
        if (result.success) {
            result.data?.let {
                // A null id becomes 0L and a null key becomes an empty string. The log shows only
                // whether the key is empty.
                deviceIdLong = it.id ?: 0L
                decryptKey = it.decryptKey ?: ""
                TgLogger.infoWithProcess(TAG, "[$deviceId][queryDeviceInfo] deprecatedDeviceIdTypeLong : $deviceIdLong")
                TgLogger.infoWithProcess(TAG, "[queryDeviceInfo] decryptKey : " + if (decryptKey.isEmpty()) "empty" else "***")
            }
        } else {
            TgLogger.infoWithProcess(TAG, "[$deviceId][queryDeviceInfo] failed to query deprecated Long " + "type DeviceId : $result")
        }
    }
    private fun stopDownloadThread() {
        TgLogger.infoWithProcess(TAG, "[$deviceId][stopDownloadThread] ")
        // Clearing the flag alone would not stop a loop blocked in timeQueue.take(). The interrupt
        // wakes it, and the loop then sees the flag and exits.
        downloadLoop?.setRunning(false)
        runCatching {
            downloadThread?.let {
                if (!it.isInterrupted) {
                    it.interrupt()
                }
            }
        }
    }

    // ////////////////////////// Implements ////////////////////////

    /** Oss Download Listener */
    private val ossListener: DataListener = object : DataListener {
        override fun onError(error: String?) {
            // Errors that arrive before init succeeds, or after stop(), are ignored.
            if (ossReady.not()) {
                return
            }
            TgLogger.infoWithProcess(TAG, "[$deviceId][onOssOtherError] $error")
            ossError = true
        }

        override fun onStateChanged(ossId: String?, state: Int) {
            if (ossReady.not()) {
                return
            }
            // Once ready, any state change is handled as a failure of the current file and skips 5
            // s ahead through seekNext.
            TgLogger.infoWithProcess(TAG, "[$deviceId][onOssFailed] $ossId, $state")
            seekNext()
        }

        override fun onData(bytes: ByteArray?, size: Long) {
            // Each delivered chunk resets the session's error count and clears ossError. The bytes
            // are dropped if no decoder exists.
            ossSession?.resetErrorCount()
            cloudDecodeThread?.addData(bytes)
            ossError = false
        }

        override fun onOssInitSuccess() {
            TgLogger.infoWithProcess(TAG, "[$deviceId][onOssInitSuccess] ")
            ossReady = true
            ossSession?.resetErrorCount()
            // While the session was not ready the loop only logged and skipped getFile. Queueing
            // currentTime again makes the loop fetch the pending time now.
            seekInternal(currentTime)
        }
    }

    /** Decode Listener */
    private val decodeListener: OnCloudDecodeListener = object : OnCloudDecodeListener {
        override fun onCloudDecodeVideoData(video: AVFrames?) {
            if (isVideoOn()) {
                video?.let { frames ->
                    if (frames.subType == subType) {
                        dispatchFrame(MediaFrame(frames))
                    }
                }
            }
        }

        override fun onCloudDecodeAudioData(audio: AVFrames?) {
            if (isAudioOn()) {
                audio?.let { frames ->
                    dispatchSecondaryFrame(MediaFrame(frames))
                }
            }
        }

        override fun onCloudDecodeFileStart() {
            TgLogger.infoWithProcess(TAG, "[$deviceId][onCloudDecodeFileStart] ")
            // After 2000 ms the next 5-second chunk is requested. A seek made before then cancels
            // this post.
            handler.postDelayed({ seekNext() }, 1000 * 2)
        }

        override fun onCloudDecodeFileError() {
            TgLogger.infoWithProcess(TAG, "[$deviceId][onCloudDecodeFileError] ")
        }
    }

    /** Empty-data callback, nothing to do */
    private val emptyListener = OnCloudDecodeEmptyListener { }

    // ////////////////////////// Public Methods ////////////////////////

    /**
     * Set CloudIndex Data Source
     * 
     * @param dataSource dataSource
     */
    fun setDataSource(dataSource: DataSource) {
        TgLogger.infoWithProcess(TAG, "[$deviceId][setDataSource] $dataSource")
        // Playback stays stopped until seek() or a setAudioEnabled/setVideoEnabled call restarts
        // it.
        this.dataSource = dataSource
        // Playback stays stopped until seek() or a setAudioEnabled/setVideoEnabled call restarts it.
        stop()
    }

    /**
     * Seek Time
     *
     * @param time time long
     */
    fun seek(time: Long) {
        val source = dataSource
        if (source == null) {
            TgLogger.infoWithProcess(TAG, "[$deviceId][seek] make sure call \"setCloudIndex()\" first")
            getResultCallback()?.accept(Ret.error(-1, "make sure you call \"setDataSource()\" first"))
            return
        }
        val startTime = source.startTime ?: 0L
        val endTime = source.endTime ?: 0L
        // The range is half-open: with [1000, 5000), 5000 is rejected. If both bounds are null
        // they become 0, and every time is rejected.
        if (time < startTime || time >= endTime) {
            TgLogger.infoWithProcess(TAG, "[$deviceId][seek] time not valid")
            getResultCallback()?.accept(Ret.error(-1, "time not valid within data source"))
            return
        }
        TgLogger.infoWithProcess(TAG, "[$deviceId][seek] $time")
        setFirstFrame(false)
        // The thread restart clears the queue, so the time is queued only after it.
        restartThread()
        seekInternal(time)
    }

    // ////////////////////////// Control Methods  ////////////////////////

    /**
     * Set Sub Type
     *
     * @param type 码流
     */
    fun setSubType(type: Int) {
        // Affects only video frames decoded after this call.
        this.subType = type
    }

    override fun setVideoEnabled(enabled: Boolean) {
        super.setVideoEnabled(enabled)
        TgLogger.infoWithProcess(TAG, "[$deviceId][enableVideoProduce] $enabled")
        when {
            // Restarts only after a stop(). stopped starts false, so enabling a track before any
            // seek starts nothing. A restart here queues no time, so the loop waits for the next
            // seek.
            isVideoOn() || isAudioOn() -> {
                if (stopped) {
                    restartThread()
                }
            }
            else -> stop()
        }
    }

    override fun setAudioEnabled(enabled: Boolean) {
        super.setAudioEnabled(enabled)
        TgLogger.infoWithProcess(TAG, "[$deviceId][enableAudioProduce] $enabled")
        when {
            // Same as setVideoEnabled: audio or video on restarts a stopped source, and both off
            // stops it.
            isVideoOn() || isAudioOn() -> {
                if (stopped) {
                    restartThread()
                }
            }
            else -> stop()
        }
    }

    // ////////////////////////// Inner Classes  ////////////////////////

    data class DataSource(
        @SerializedName("start_time") var startTime: Long? = 0L,
        @SerializedName("end_time") var endTime: Long? = 0L,
        @SerializedName("ossid") var ossId: String? = "",
    )

    /** 循环读取Oss数据 */
    private inner class DownloadLoop : Runnable {
        /**
         * Read on the download thread and written by stopDownloadThread; it is checked again
         * inside the lock.
         */
        private var isRunning = false
        fun setRunning(running: Boolean) {
            isRunning = running
        }
        override fun run() {
            TgLogger.infoWithProcess(TAG, "[$deviceId][Download-Looping] STARTED ...")
            while (isRunning) {
                try {
                    // Blocks until seekInternal or onOssInitSuccess queues a time.
                    currentTime = timeQueue.take()
                    val cloudIndex = dataSource
                    if (cloudIndex == null) {
                        TgLogger.infoWithProcess(TAG, "[$deviceId][Download-Looping] no CloudIndex found !")
                        continue
                    }
                    if (TextUtils.isEmpty(cloudIndex.ossId)) {
                        TgLogger.infoWithProcess(TAG, "[$deviceId][Download-Looping] empty oss id")
                        continue
                    }
                    // Times are checked again here because a queued time can outlive a
                    // setDataSource change.
                    val isTimeValid = (currentTime >= (cloudIndex.startTime ?: 0L)
                        && currentTime < (cloudIndex.endTime ?: 0L))
                    if (isTimeValid.not()) {
                        TgLogger.infoWithProcess(TAG, "[$deviceId][Download-Looping] seek time not valid")
                        continue
                    }
                    synchronized(this@CloudStorageMediaSource) {
                        // stop() may have run while this thread waited for the lock. If so, no new
                        // session is created.
                        if (isRunning) {
                            val ossId = ossSession?.getOssId() ?: ""
                            // The same ossId keeps the live session. A different one (or a null
                            // session) destroys it and starts a new OssDownloader, which is not
                            // ready until onOssInitSuccess.
                            if (ossId != cloudIndex.ossId) {
                                ossSession?.cancel()
                                ossSession?.onDestroy()
                                ossReady = false

                                ossSession = OssDownloader(context, deviceIdLong.toString(), cloudIndex.ossId, ossListener)
                            }
                            // A time that arrives before init is not fetched here.
                            // onOssInitSuccess queues currentTime again.
                            if (ossReady) {
                                ossSession?.getFile(currentTime)
                            } else {
                                TgLogger.infoWithProcess(TAG, "[$deviceId][Download-Looping] oss not init success")
                            }
                        }
                    }
                } catch (e: InterruptedException) {
                    // Interrupting take() lands here. The while check then ends the loop if
                    // stopDownloadThread cleared the flag.
                    e.printStackTrace()
                    TgLogger.infoWithProcess(TAG, "[$deviceId][Download-Looping] InterruptedException $e")
                }
            }
            TgLogger.infoWithProcess(TAG, "[$deviceId][Download-Looping] STOPPED.")
        }
    }


    companion object {
        private const val TAG = "CloudStorageMediaSource_"
    }
}
