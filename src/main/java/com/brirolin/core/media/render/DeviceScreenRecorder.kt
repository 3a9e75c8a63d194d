/*
 * Records a stream of audio and video frames into a temporary MP4 in app storage through the
 * native Mp4Core writer, then copies the result to a chosen path. Callers set the codec with
 * setCodecId and call startRecording, which opens a writer whose handle is kept in recordIndex.
 * Frames then go through writeVideo and writeAudio, and finishMp4Writer closes the writer before
 * saveVideoToSdCard copies the file. A recordIndex of zero means no writer is open, and a
 * ReentrantLock keeps writing and finishing from overlapping.
 */
package com.brirolin.core.media.render

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import app.storage.file.StorageUtils
import com.brirolin.base.toolkit.ThreadUtils
import com.brirolin.core.video.Mp4Core
import com.tg.appcommon.android.TgLogger
import com.tg.data.http.entity.AVFrames
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * Record main screen video to file.
 *
 */
class DeviceScreenRecorder(private val context: Context) {
    /**
     * Held by finishMp4Writer, writeAudio and writeVideo, so ending the native writer and writing
     * into it never run at the same time.
     */
    private val lock: Lock = ReentrantLock()

    /**
     * check mp4 record is finished
     *
     * @return whether Mp4Core.end has been called on a non-empty cache file
     */
    var isFinished = false
    /**
     * Set while saveVideoToSdCard copies, so a second call made in the meantime returns false
     * instead of copying again.
     */
    private var saving = false
    /**
     * Get the record index used for native mp4 writer<br></br>
     * It is used for checking record began.
     *
     * @return record index
     */
    private var recordIndex: Long = 0

    /**
     * Passed to Mp4Core.begin, so it must be set through setCodecId before startRecording;
     * otherwise 0 is passed.
     */
    private var codecId = 0
    private var cacheFile: File

    init {
        // The name matches TEMP_FILE_NAME, and each startRecording deletes and rewrites this same
        // file.
        val tempVideoPath = StorageUtils.getStorageFile(
            context,
            "video_record_temp.mp4"
        ).absolutePath
        cacheFile = File(tempVideoPath)
    }

    /**
     * Ends an open writer and returns true only when the cache file then exists with a nonzero
     * length. On success it also sets isFinished and asks the media scanner to index the file.
     * recordIndex is cleared in every case, so later frames are dropped and a second call returns
     * false.
     */
    fun finishMp4Writer(): Boolean {
        TgLogger.infoWithProcess(TAG, "[finish] ")
        var result = false
        lock.lock()
        if (recordIndex != 0L) {
            Mp4Core.end(recordIndex)
            TgLogger.infoWithProcess(
                TAG,
                "finishMp4Writer: mp4 writer end on file = $cacheFile"
            )
            if (cacheFile.exists() && cacheFile.length() > 0) {
                result = true
                TgLogger.infoWithProcess(TAG, "finishMp4Writer: cache file ok, notify write success")
                isFinished = true
                // ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri lets the system media scanner
                // pick up the new file.
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val uri: Uri = Uri.fromFile(cacheFile)
                intent.data = uri
                context.sendBroadcast(intent)
                recordIndex = 0

            } else {
                TgLogger.infoWithProcess(TAG, "finishMp4Writer: file not exist")
            }
        }
        // Also cleared when the file check fails, so a failed finish still ends the session and
        // isRecording turns false.
        recordIndex = 0
        lock.unlock()
        return result
    }

    /**
     * Maps a few incoming values to the id given to Mp4Core.begin: 78 gives 1, 79 gives 12 and 80
     * gives 13, while 10 and any other value pass through unchanged. The new id takes effect only
     * at the next startRecording.
     */
    fun setCodecId(mediaCodec: Int) {
        TgLogger.infoWithProcess(TAG, "[setCodecId] mediaCodec $mediaCodec")
        val id: Int = when (mediaCodec) {
            78 -> 1;
            79 -> 12;
            80 -> 13;
            10 -> 10;
            else -> mediaCodec
        }

        codecId = id
    }

    /**
     * Write an audio frame to mp4 file
     *
     * @param avFrames audio frame
     */
    fun writeAudio(avFrames: AVFrames) {
        lock.lock()
        try {
            // Audio arriving before startRecording or after finishMp4Writer is dropped, because
            // recordIndex is 0.
            if (recordIndex != 0L) {
                Mp4Core.writeAudioBytes(recordIndex, avFrames.data, avFrames.timestamp)
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * Copies sourceFile to targetFile in 5 KB chunks and returns true only if reading, writing,
     * flushing and closing all succeed. Any Throwable, such as one from a null or unreadable file,
     * is logged and turns the result into false.
     */
    fun copyFile(sourceFile: File?, targetFile: File?): Boolean {
        var success = false
        var inBuff: BufferedInputStream? = null
        var outBuff: BufferedOutputStream? = null
        try {
            // 新建文件输入流并对它进行缓冲
            inBuff = BufferedInputStream(FileInputStream(sourceFile))

            // 新建文件输出流并对它进行缓冲
            outBuff = BufferedOutputStream(FileOutputStream(targetFile))

            // 缓冲数组
            val b = ByteArray(1024 * 5)
            var len: Int
            // read returns -1 at the end of the stream, and only the len bytes actually read are
            // written, so a short final chunk is not padded.
            while ((inBuff.read(b).also { len = it }) != -1) {
                outBuff.write(b, 0, len)
            }
            outBuff.flush()
            inBuff.close()
            outBuff.close()
            success = true
        } catch (t: Throwable) {
            // an error while closing the streams replaces the original one
            var error = t
            try {
                inBuff?.close()
                outBuff?.close()
            } catch (e: Throwable) {
                error = e
            }
            TgLogger.infoWithProcess(TAG, "copyFile: err $error")
        }
        return success
    }

    /**
     * Copies the finished cache file to sdDirPath, which is a full file path, creating missing
     * parent directories first. Returns false if recording is not finished, a copy is running,
     * WRITE_EXTERNAL_STORAGE is not granted or the copy fails.
     */
    fun saveVideoToSdCard(sdDirPath: String): Boolean {
        // isFinished stays true after a save, so the same recording can be copied to other paths
        // until startRecording clears it.
        if (!isFinished) return false
        if (saving) return false

        val hasSDCardPermission =
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED

        if (!hasSDCardPermission) {
            TgLogger.infoWithProcess(
                TAG,
                "[saveMainScreenshot] permission WRITE_EXTERNAL_STORAGE not granted !"
            )

            return false
        }

        // Reset on both branches below, so a later save can run.
        saving = true

        val sdCardVideoFile = File(sdDirPath)
        run {
            if (sdCardVideoFile.parentFile != null && !sdCardVideoFile.parentFile.exists()) {
                sdCardVideoFile.parentFile.mkdirs()
            }
            TgLogger.infoWithProcess(TAG, "saveVideoToSdCard: getInstance ")

            val sdCardVideoFile = File(sdDirPath)
            val ret = copyFile(cacheFile, sdCardVideoFile)
            TgLogger.infoWithProcess(TAG, "saveVideoToSdCard: ret = $ret")
            TgLogger.infoWithProcess(TAG, "saveVideoToSdCard: sdCardVideoFile = $sdCardVideoFile")
            if (!ret) {
                saving = false
                return false
            } else {
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val uri = Uri.fromFile(sdCardVideoFile)
                intent.data = uri
                context.sendBroadcast(intent) //发送广播
                saving = false
                return true
            }
        }
    }

    /**
     * Runs finishMp4Writer and then saveVideoToSdCard through ThreadUtils.execute and passes the
     * outcome to the consumer. Because finishing happens here, a writer already ended by an
     * earlier finish call yields false even when the file is ready.
     */
    fun saveVideoToSdCardAsync(path: String, consumer: Consumer<Boolean>) {
        ThreadUtils.execute{
            kotlin.run {
                if (this.finishMp4Writer()) {
                    consumer.accept(this.saveVideoToSdCard(path));
                } else {
                    consumer.accept(false);
                }
            }
        }
    }

    /**
     * Start video record.
     *
     * @return true on success.
     */
    fun startRecording(): Boolean {
        // Makes sure the storage directory exists and removes the previous recording, so the
        // writer starts on a fresh file.
        if (cacheFile.parentFile != null) {
            if (!cacheFile.parentFile.exists()) {
                cacheFile.parentFile.mkdirs()
            }
        }
        if (cacheFile.exists()) {
            TgLogger.infoWithProcess(TAG, "[start] remove exist cache.")
            cacheFile.delete()
        }
        Mp4Core.init()

        // A zero handle means no writer was opened: startRecording then returns false and both
        // write methods ignore frames.
        recordIndex = Mp4Core.begin(cacheFile.absolutePath, codecId)

        TgLogger.infoWithProcess(TAG, "[start] started, recordIndex = $recordIndex")

        // Cleared even when begin fails, so saveVideoToSdCard refuses the old file after any
        // restart.
        isFinished = false
        return recordIndex != 0L
    }

    /**
     * Write a video frame to mp4 file
     *
     * @param avFrames video frame
     */
    fun writeVideo(avFrames: AVFrames) {
        lock.lock()
        try {
            var mediaCodec: Int = avFrames.getMediaCodec()
            // A frame is skipped when no writer is open or when its media codec reads 0, and the
            // size passed is the whole data array.
            if (recordIndex != 0L && mediaCodec != 0) {
                Mp4Core.writeVideo(
                    recordIndex,
                    avFrames.data,
                    avFrames.data.size,
                    avFrames.timestamp,
                    avFrames.flags
                )
            }
        } finally {
            lock.unlock()
        }
    }


    val isRecording: Boolean
        /**
         * Return whether is recording
         *
         * @return whether is recording, i.e., whether recordIndex is set
         */
        get() = recordIndex != 0L

    companion object {
        /**
         * Same name as the cache file built in init.
         */
        const val TEMP_FILE_NAME: String = "video_record_temp.mp4"

        const val TAG = "DeviceScreenRecord_"
    }
}
