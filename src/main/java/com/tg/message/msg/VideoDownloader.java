/*
 * Plays and caches the video for one message by fetching up to six consecutive cloud segments,
 * starting three seconds before the message's start time and stepping five seconds each. Each
 * segment that arrives goes at once to a play decode thread, whose frames reach the
 * DownloadCallback, and is also kept in a list. When the request sequence ends, the kept segments
 * are fed to a second decode thread whose frames are written into one MP4 file in the app
 * directory; draining that thread closes the file and reports it ready. The caller must call start
 * first, and may then pause, resume, decodeAgain, save the video or cover to DCIM, and destroy.
 */
package com.tg.message.msg;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.melvania.mp4.Mp4Writer;
import com.hjq.permissions.XXPermissions;
import com.module.appcommon.R;
import com.brirolin.base.toolkit.FileUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.BitmapUtils;
import com.tg.appcommon.android.TaskExecutor;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.media.CloudDecodeThread;
import com.tg.data.media.OnCloudDecodeEmptyListener;
import com.tg.data.media.OnCloudDecodeListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.oss.OssDownloader;

import app.transfer.DataListener;

/**
 * @note 用于单消息，播放时的视频下载
 */
@Deprecated
public class VideoDownloader implements OnCloudDecodeListener,
        OnCloudDecodeEmptyListener, DataListener {

    /**
     * Caps the number of segment requests per run; with downloadCount starting at 1, six requests
     * go out before onDownloadFinished fires.
     */
    private static final int MAX_DOWNLOAD_COUNT = 6;
    /**
     * Counts the requests issued in the current run, including the first one sent from
     * initDownloadTime.
     */
    private int downloadCount = 1;
    private static final String TAG = "MessagePlay#VideoDownloader";
    private static final String TEMP_FILE_NAME = "message_play_temp.mp4";
    /**
     * Every segment received, in arrival order; kept after playback so decodeAgain can replay them
     * and startMp4Writer can write them.
     */
    private final List<byte[]> downloadedData = new ArrayList<>();
    private OssDownloader ossDownloader;
    private CloudDecodeThread playThread;
    /**
     * Handle from Mp4Writer.begin; zero means no file is open, and each write and endMp4Writer
     * check it under frameLock.
     */
    private long recordIndex;
    private CloudDecodeThread mp4WriterThread;
    private Thread mp4WriterWorker;
    private Thread playWorker;
    /**
     * Timestamp in milliseconds of the latest segment requested; each later request adds 5000.
     */
    private long downloadTime;
    /**
     * Writer codec id of the most recent video frame written.
     */
    private int codec;

    private MessageDataBean.ItemsBean message;
    private DownloadCallback callback;

    private String desKey;
    private Context context;
    /**
     * Uses a fixed file name inside the app directory, so every instance uses the same cache file
     * name.
     */
    private String cachePath;
    private File cacheFile;
    /**
     * Both saved videos and saved covers are placed in the public DCIM directory.
     */
    private String sdCardDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM;
    /**
     * Serialises frame writes with endMp4Writer so the file is not closed while a frame is being
     * written.
     */
    private final Lock frameLock = new ReentrantLock();
    /**
     * Set by start and cleared when the writer finishes or when no data arrived; while set, start
     * returns early.
     */
    private boolean started = false;
    /**
     * Set only when a whole run yielded no segment; saveVideo then reports failure.
     */
    private boolean downloadFailed = false;
    /**
     * Re-entry guard for saveVideo while a copy runs on the executor.
     */
    private boolean copying = false;
    /**
     * Re-entry guard for saveCover while the cover is written on the executor.
     */
    private boolean savingCover = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Bitmap coverBitmap;
    /**
     * Becomes true once the MP4 cache exists with data; saveVideo copies only then.
     */
    private boolean videoReady = false;
    /**
     * Set from outside through setDownloadSuccess; saveCover refuses while it is false.
     */
    private boolean downloadSuccess = true;
    /**
     * Records that a request failed while paused, so resume can issue the next request.
     */
    private boolean ossFailedBefore = false;

    // ---------------- state variables -------------

    private boolean resumed = true;

    /**
     * Keeps only references; no thread or download starts until start is called.
     */
    public VideoDownloader(String desKey,
                           MessageDataBean.ItemsBean message,
                           Context context,
                           DownloadCallback downloadCallback) {
        // With a missing message, start time or key, the fields stay null and start does nothing.
        if (message == null || TextUtils.isEmpty(message.getStart_time())
                || TextUtils.isEmpty(desKey)) {
            return;
        }
        this.callback = downloadCallback;
        this.desKey = desKey;
        this.context = context;
        this.message = message;
        // Resolved once here, so a later start reuses the same path.
        this.cachePath = FileUtils.getFileInAppDir(context, TEMP_FILE_NAME).getAbsolutePath();
        this.cacheFile = new File(cachePath);
    }

    // ---------------- main logic -------------

    /**
     * @note 将下载下来的数据和后续的数据都发送到此线程来执行 MP4 Writer
     */
    private void startMp4Writer() {
        // Runs on whichever thread calls onAllDownloadFinished, after the whole request sequence.
        TgLogger.debug(TAG, "initMp4WriterThreadAndStart: ======================");
        if (mp4WriterThread != null) { // 已经开始写，不重复写！！
            return;
        }
        // The old cache is deleted before begin so a file left by an earlier run does not stay in
        // place.
        if (cacheFile != null && cacheFile.exists()) {
            TgLogger.debug(TAG, "initMp4WriterThreadAndStart: remove existing cache = " + recordIndex);
            cacheFile.delete();
        }
        // From here on recordIndex is non-zero, which lets writeAudioFrame and writeVideoFrame
        // write.
        recordIndex = Mp4Writer.begin(cachePath);
        TgLogger.debug(TAG, "initMp4WriterThreadAndStart: mp4 writer begin, mRecordIndex = " + recordIndex);
        // This field is assigned only here and never cleared, so the MP4 is written at most once
        // per instance.
        mp4WriterThread = new CloudDecodeThread();
        // The writer thread gets its own listener, so its frames go to the file and never reach
        // the DownloadCallback.
        mp4WriterThread.setListener(new OnCloudDecodeListener() {
            @Override
            public void onCloudDecodeAudioData(AVFrames avFrames) {
                writeAudioFrame(avFrames);
            }

            @Override
            public void onCloudDecodeFileError() {
                TgLogger.debug(TAG, "[MP4-Writer][onCloudDecodeFileError]: ");
            }

            @Override
            public void onCloudDecodeFileStart() {
                TgLogger.debug(TAG, "[MP4-Writer][onCloudDecodeFileStart]: ");
            }

            @Override
            public void onCloudDecodeVideoData(AVFrames avFrames) {
                writeVideoFrame(avFrames);
            }
        });
        // When the writer thread has consumed every queued segment it calls onMp4WriterEmpty,
        // which closes the file.
        mp4WriterThread.setEmptyListener(this::onMp4WriterEmpty);
        mp4WriterThread.setDesKey(desKey);
        mp4WriterWorker = new Thread(mp4WriterThread);
        // The thread starts before the data is queued; segments added afterwards are picked up
        // from its queue.
        mp4WriterWorker.start();

        int totalBytes = 0;
        for (byte[] sourceData : downloadedData) {
            totalBytes += sourceData.length;
            mp4WriterThread.addData(sourceData);
            TgLogger.debug(TAG, "initMp4WriterThreadAndStart: offer = " + sourceData.length);
        }
        TgLogger.debug(TAG, "initMp4WriterThreadAndStart: total byte size = " + totalBytes);
    }

    /**
     * Each thread is stopped in its own try block so an error with the play thread does not leave
     * the writer thread running.
     */
    private void interruptAllThreads() {
        TgLogger.debug(TAG, "interruptAllThread: ");
        try {
            if (playThread != null) {
                playThread.stop();
                if (playWorker != null && playWorker.isAlive()) {
                    playWorker.interrupt();
                }
            }
        } catch (Throwable e) {
            TgLogger.debug(TAG, "interruptAllThread: ERR for playThread = " + e);
        }
        try {
            if (mp4WriterThread != null) {
                mp4WriterThread.stop();
                if (mp4WriterWorker != null && mp4WriterWorker.isAlive()) {
                    mp4WriterWorker.interrupt();
                }
            }
        } catch (Throwable e) {
            TgLogger.debug(TAG, "interruptAllThread: ERR for mp4WriterThread = " + e);
        }
    }

    /**
     * Runs on a TaskExecutor thread; copying stays true for the whole copy, so saveVideo skips
     * repeated requests.
     */
    private void copyVideoToSdCard() {
        copying = true;
        File file = new File(sdCardDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        TgLogger.debug(TAG, "saveVideoToSdCard: getInstance ");
        // The millisecond suffix gives each save a new file, so saving twice keeps both copies.
        File sdCardVideoFile = new File(sdCardDir, message.getUuid() + "-" + System.currentTimeMillis() + ".mp4");
        boolean ret = copyFile(cacheFile, sdCardVideoFile);
        TgLogger.debug(TAG, "saveVideoToSdCard: ret = " + ret);
        TgLogger.debug(TAG, "saveVideoToSdCard: sdCardVideoFile = " + sdCardVideoFile);
        // On a failed copy nothing is reported to the callback and no toast is shown.
        if (ret) {
            notifyFileSaved(sdCardVideoFile);
        }
        copying = false;
    }

    /**
     * Copies with a 5 KiB buffer and returns false on any error, including an error while closing
     * a stream, which overrides the success path.
     */
    public static boolean copyFile(File src, File des) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(src));
            out = new BufferedOutputStream(new FileOutputStream(des));
            byte[] buffer = new byte[5 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } catch (Throwable e) {
            TgLogger.debug(TAG, "copyFile: err " + e);
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Throwable ex) {
                TgLogger.debug(TAG, "copyFile: err " + ex);
                return false;
            }
        }
        return true;
    }

    /**
     * Called on the writer thread once its queue is empty; results are posted to the main thread.
     */
    private void finishMp4Writer() {
        TgLogger.debug(TAG, "finishMp4Writer: ");
        // endMp4Writer returns true only for the call that actually closes the file, so the ready
        // or missing notice is sent once.
        if (endMp4Writer()) {
            TgLogger.debug(TAG, "finishMp4Writer: mp4 writer end on file = " + cachePath);
            // An empty file counts as missing, so onDownloadFailed is sent instead of
            // onCacheReady.
            if (cacheFile.exists() && cacheFile.length() > 0) {
                TgLogger.debug(TAG, "finishMp4Writer: cache file ok, notify write success");
                videoReady = true;
                mainHandler.postDelayed(this::notifyCacheReady, 0);
            } else {
                TgLogger.debug(TAG, "finishMp4Writer: file not exist");
                mainHandler.post(this::notifyCacheMissing);
            }
            // Clearing started lets start run again on this instance.
            started = false;
        }
    }

    private boolean endMp4Writer() {
        frameLock.lock();
        try {
            // Already closed by an earlier finish or destroy; returning false tells
            // finishMp4Writer not to report again.
            if (recordIndex == 0) {
                return false;
            }
            Mp4Writer.end(recordIndex);
            // Resetting to zero stops later writes from reaching the closed handle.
            recordIndex = 0;
            return true;
        } finally {
            frameLock.unlock();
        }
    }

    /**
     * Starts a new run: drops old segments from the list and the play queue, resets the counter,
     * then sends the first request.
     */
    private void initDownloadTime() {
        if (message != null) {
            downloadedData.clear();
            if (playThread != null) {
                playThread.clearData();
            }
            downloadCount = 1;
            // For a start time parsed to T milliseconds, the first request is at T minus 3000; the
            // next ones follow at T plus 2000, 7000, 12000, 17000 and 22000.
            downloadTime = TimeUtils.parseToMillis(message.getStart_time(), "yyyy-MM-dd HH:mm:ss") - 3000L;
            TgLogger.debug(TAG, "downloadTime: " + downloadTime);
            if (ossDownloader != null) {
                ossDownloader.getFile(downloadTime);
            }
        }
    }

    /**
     * Called on the writer thread for each decoded video frame.
     */
    private void writeVideoFrame(AVFrames avFrames) {
        frameLock.lock();
        int mediaCodec = avFrames.getMediaCodec();
        // Frames are written only while a file is open, with sub type 0 and a non-zero codec; the
        // three listed codec ids are mapped to writer ids and any other passes through unchanged.
        if (recordIndex != 0 && avFrames.getSubType() == 0 && mediaCodec != 0) {
            // translate the frame's codec id into the writer's codec id
            if (mediaCodec == 80) {
                codec = 13;
            } else if (mediaCodec == 78) {
                codec = 1;
            } else if (mediaCodec == 79) {
                codec = 12;
            } else {
                codec = mediaCodec;
            }
            // The frame timestamp is narrowed to int for the writer.
            Mp4Writer.write(recordIndex, codec, avFrames.getData(), avFrames.getData().length, (int) avFrames.getTimestamp(), avFrames.isKeyFrame());
        }
        frameLock.unlock();
    }

    /**
     * Reached after each request outcome: data, a state change, or an error while playing, and
     * from resume.
     */
    private void downloadNext() {
        TgLogger.debug(TAG, "downloadNextTime: mDownloadFilesCount = " + downloadCount);
        // With the count at 5 the sixth request goes out and the count becomes 6; the next outcome
        // then ends the run.
        if (downloadCount < MAX_DOWNLOAD_COUNT) {
            downloadCount += 1;
            downloadTime += 5 * 1000;
            TgLogger.debug(TAG, "downloadNextTime: download next file : " + downloadTime);
            if (ossDownloader != null) {
                ossDownloader.getFile(downloadTime);
            }
        } else {
            TgLogger.debug(TAG, "downloadNextTime: all finished !");
            // onDownloadFinished is called on whichever thread called downloadNext, before the MP4
            // writing begins.
            callback.onDownloadFinished();
            onAllDownloadFinished();
        }
    }

    /**
     * Runs on a TaskExecutor thread.
     */
    private void copyCoverToSdCard() {
        savingCover = true;
        if (coverBitmap != null) {
            File sdCardVideoFile = new File(sdCardDir, message.getUuid() + "-" + System.currentTimeMillis() + ".jpg");
            BitmapUtils.saveBitmapMaxQuality(sdCardVideoFile, coverBitmap, Bitmap.CompressFormat.JPEG);
            // If the bitmap file was not written, the method ends without a callback or toast.
            if (sdCardVideoFile.exists()) {
                // The media scan broadcast makes the new file visible to gallery apps.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(sdCardVideoFile);
                intent.setData(uri);
                context.sendBroadcast(intent);
                mainHandler.post(this::showPictureSavedToast);
                savingCover = false;
                if (callback != null) {
                    callback.onSaveResult(true);
                }
                TgLogger.debug(TAG, "saveCoverToSdCard: done " + sdCardVideoFile);
            }
        } else {
            TgLogger.debug(TAG, "saveCoverToSdCard: cover not exist !");
        }
        savingCover = false;
    }

    private void onAllDownloadFinished() {
        // Only segments that actually arrived count; failed requests leave no entry.
        if (downloadedData.size() > 0) {
            TgLogger.debug(TAG, "onAllDownloadFinished: download finished, start mp4 writing ...");
            startMp4Writer();
        } else {
            TgLogger.debug(TAG, "onAllDownloadFinished: no any data downloaded , failed !");
            mainHandler.post(this::notifyNoData);
            // Clearing started allows a new start, which recreates the downloader and repeats the
            // run.
            started = false;
            downloadFailed = true;
        }
    }

    // ---------------- callbacks --------------

    /**
     * @note MP4 Writer 线程中的所有数据都播放完之后触发
     */
    private void onMp4WriterEmpty() {
        // Only the writer thread's empty listener leads here.
        TgLogger.debug(TAG, "[MP4-Writer][onCloudDecodeEmpty]: ");
        finishMp4Writer();
    }

    /**
     * Receives audio from the play thread, whose listener is this object; the writer thread uses
     * its own listener.
     */
    @Override
    public void onCloudDecodeAudioData(AVFrames avFrames) {
        if (callback != null) {
            callback.onAudioData(avFrames);
        }
    }

    /**
     * @note 特指 PlayThread 中的所有数据都播放完之后触发
     */
    @Override
    public void onCloudDecodeEmpty() {
        TgLogger.debug(TAG, "onCloudDecodeEmpty: ");
        if (callback != null) callback.onEmpty();
    }

    @Override
    public void onCloudDecodeVideoData(AVFrames avFrames) {
        if (callback != null) callback.onVideoData(avFrames);
    }

    // ---------------------- public methods -------------------------

    public void start() {
        // Must be called before decodeAgain or any segment arrives, since those use playThread
        // directly.
        TgLogger.debug(TAG, "start: ");
        if (message == null) {
            TgLogger.debug(TAG, "start: eventMessage == null");
            return;
        }
        if (started) {
            TgLogger.debug(TAG, "start: already started");
            return;
        }
        // The onStart callback is posted, so it runs on the main thread after this method returns.
        mainHandler.post(this::onStart);
        // A previous run's play thread and downloader are torn down before new ones replace them.
        if (playThread != null) {
            playThread.stop();
            if (playWorker != null && playWorker.isAlive()) {
                playWorker.interrupt();
            }
        }
        if (ossDownloader != null) {
            ossDownloader.onDestroy();
        }
        playThread = new CloudDecodeThread();
        playThread.setListener(this);
        playThread.setEmptyListener(this);
        playThread.setDesKey(desKey);
        playWorker = new Thread(playThread);
        playWorker.start();
        // Creating the downloader sends no request; the first request is sent from
        // onOssInitSuccess.
        ossDownloader = new OssDownloader(context, message.getDevice_id(), message.getOssid(), this);
        TgLogger.debug(TAG, "start: mDesKey = " + desKey);
        started = true;
    }

    /**
     * Deletes the cache file, so a path already given to onCacheReady no longer points to a file.
     */
    public void destroy() {
        TgLogger.debug(TAG, "destroy");
        interruptAllThreads();
        // Closes the file if the writer still had it open; does nothing if it was already
        // finished.
        endMp4Writer();
        if (ossDownloader != null) {
            ossDownloader.onDestroy();
        }
        if (cacheFile != null && cacheFile.exists()) {
            TgLogger.debug(TAG, "destroy: remove cache : " + cacheFile);
            cacheFile.delete();
        }
    }

    /**
     * Replays every kept segment from the beginning, for example after playback has emptied the
     * queue.
     */
    public void decodeAgain() {
        TgLogger.debug(TAG, "decodeAgain: ");
        // 再开始播放
        playThread.clearData();
        // Requires start to have run, since playThread is used without a null check. Clearing
        // first keeps segments from being queued twice.
        for (byte[] data : downloadedData) {
            TgLogger.debug(TAG, "decodeAgain: start add data ...");
            playThread.addData(data);
        }
    }

    /**
     * Only playback stops; requests already sent still complete, and their segments are kept in
     * downloadedData.
     */
    public void pause() {
        TgLogger.debug(TAG, "pause: ");
        // While false, a failed request does not advance the sequence; see onError.
        resumed = false;
        if (playThread != null)
            playThread.clearData();
    }

    public void resume() {
        TgLogger.debug(TAG, "resume: ");
        resumed = true;
        // The sequence resumes only when fewer than six requests are counted and a request failed
        // while paused. onError does not request the next segment while paused.
        if (downloadCount < MAX_DOWNLOAD_COUNT) {
            if (ossFailedBefore) {
                TgLogger.debug(TAG, "resume: download again because oss failed before");
                ossFailedBefore = false;
                // downloadNext adds 5000 to downloadTime again, so this request asks for the
                // segment after the one that failed.
                downloadNext();
            }
        }
    }

    /**
     * Checks run in order: copy in progress, context, storage permission, failed run, then
     * readiness; only when all pass does the copy run on the executor.
     */
    public void saveVideo() {
        TgLogger.debug(TAG, "saveVideoToSdCard:");
        if (copying) {
            TgLogger.debug(TAG, "saveVideoToSdCard: under copy, skip");
            return;
        }
        if (context == null) return;
        if (!XXPermissions.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String title = context.getString(R.string.no_storage_permission_to_finish);
            String message = context.getString(R.string.enable_permission_storage);
            // The denial handler is empty, so a refusal ends here without a callback.
            new PermissionHelper(context).checkPermissionWithSettings(Manifest.permission.WRITE_EXTERNAL_STORAGE, VideoDownloader::onVideoPermissionDenied, title, message);
            TgLogger.debug(TAG, "saveVideoToSdCard: no permission");
            return;
        }
        if (downloadFailed) {
            TgLogger.debug(TAG, "saveVideoToSdCard: download failed");
            mainHandler.post(this::showVideoDownloadFailedToast);
            // The failure result is given on the calling thread, while a success comes from the
            // executor thread through notifyFileSaved.
            if (callback != null) callback.onSaveResult(false);
            return;
        }
        if (!videoReady) {
            TgLogger.debug(TAG, "saveVideoToSdCard: not done yet");
            mainHandler.post(this::showVideoDownloadingToast);
            return;
        }
        TaskExecutor.getInstance().execute(this::copyVideoToSdCard);
    }

    // ---------------- oss download callbacks --------------

    @Override
    public void onError(String tip) {
        TgLogger.debug(TAG, "onOssOtherError: error = " + tip);
        TgLogger.debug(TAG, "onOssOtherError: isResume = " + resumed);
        // Cleared when a failure happens while playing, so only the latest failure decides whether
        // resume sends a request.
        ossFailedBefore = !resumed;
        // A failed request uses up one of the six requests, so the sequence ends even when every
        // request fails. While paused, the failed slot is handed back, since resume's downloadNext
        // adds one again when it issues the retry.
        if (resumed) {
            downloadNext();
        } else {
            downloadCount--;
        }
        TgLogger.debug(TAG, "onOssOtherError: reset mDownloadFilesCount = " + downloadCount);
    }

    private static void onCoverPermissionDenied() {

    }

    /**
     * Same checks as saveVideo, but readiness means a cover bitmap has been set and failure comes
     * from setDownloadSuccess.
     */
    public void saveCover() {
        TgLogger.debug(TAG, "saveCoverToSdCard:");
        if (savingCover) {
            TgLogger.debug(TAG, "saveCoverToSdCard: under copy, skip");
            return;
        }
        if (context == null) return;
        if (!XXPermissions.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String title = context.getString(R.string.no_storage_permission_to_finish);
            String message = context.getString(R.string.enable_permission_storage);
            new PermissionHelper(context).checkPermissionWithSettings(Manifest.permission.WRITE_EXTERNAL_STORAGE, VideoDownloader::onCoverPermissionDenied, title, message);
            TgLogger.debug(TAG, "saveCoverToSdCard: no permission");
            return;
        }
        if (!downloadSuccess) {
            TgLogger.debug(TAG, "saveCoverToSdCard: download failed ");
            mainHandler.post(this::showCoverDownloadFailedToast);
            if (callback != null) callback.onSaveResult(false);
            return;
        }
        if (coverBitmap == null) {
            TgLogger.debug(TAG, "saveCoverToSdCard: not done yet");
            mainHandler.post(this::showCoverDownloadingToast);
            return;
        }
        TaskExecutor.getInstance().execute(this::copyCoverToSdCard);
    }

    /**
     * Every state report advances the sequence, as data or an error while playing does.
     */
    @Override
    public void onStateChanged(String path, int what) {
        TgLogger.debug(TAG, "onOssFailed: " + path + " , " + what);
        // 下载下一段
        downloadNext();
    }

    /**
     * Requires start to have run, since playThread is used directly.
     */
    @Override
    public void onData(byte[] data, long startTime) {
        TgLogger.debug(TAG, "onOssSuccess: " + startTime);
        if (message != null) {
            TgLogger.debug(TAG, "onOssSuccess: add " + (data == null ? 0 : data.length) + " to buffer.");
            // The segment is queued for playback at once and also kept for the MP4 file.
            playThread.addData(data);
            downloadedData.add(data);
            downloadNext();
        }
    }

    /**
     * Called from copyVideoToSdCard on the executor thread, so onSaveResult(true) arrives there
     * while the toast is posted to the main thread.
     */
    public void notifyFileSaved(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
        if (callback != null) callback.onSaveResult(true);
        mainHandler.post(this::showVideoSavedToast);
    }

    /**
     * Audio frames are always written with writer codec 2 and never marked as key frames, and only
     * while a file is open.
     */
    public void writeAudioFrame(AVFrames avFrames) {
        frameLock.lock();
        if (avFrames != null && recordIndex != 0) {
            Mp4Writer.write(recordIndex, 2, avFrames.getData(), avFrames.getData().length, (int) avFrames.getTimestamp(), false);
        }
        frameLock.unlock();
    }

    @Override
    public void onOssInitSuccess() {
        TgLogger.debug(TAG, "onOssInitSuccess: ");
        // This callback sends the first request. It clears the buffers, resets the counter to 1
        // and calls getFile. start only creates the downloader.
        initDownloadTime();
    }

    // ---------------- getter & setter ----------------------

    public void setCoverBitmap(Bitmap bitmap) {
        this.coverBitmap = bitmap;
    }

    /**
     * Controls whether saveCover proceeds; it is true until set otherwise.
     */
    public void setDownloadSuccess(boolean success) {
        this.downloadSuccess = success;
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    /**
     * True once any segment of the current run has arrived; initDownloadTime empties the list at
     * the start of a run.
     */
    public boolean hasDownloadedData() {
        return downloadedData.size() > 0;
    }

    public void onIdle() {

    }

    /**
     * Goes true in finishMp4Writer and is not reset in this class.
     */
    public boolean isVideoReady() {
        return videoReady;
    }

    private static void onVideoPermissionDenied() {

    }

    // ---------------- methods ------------------

    private void notifyCacheReady() {
        // Runs on the main thread, posted from finishMp4Writer.
        callback.onCacheReady(cachePath);
    }

    private void notifyCacheMissing() {
        // Posted when the closed file is missing or empty.
        callback.onDownloadFailed();
    }

    private void showCoverDownloadFailedToast() {
        Toast.makeText(context, context.getResources().getString(com.tg.message.R.string.video_is_download_failed), Toast.LENGTH_SHORT).show();
    }

    private void showCoverDownloadingToast() {
        Toast.makeText(context, context.getResources().getString(com.tg.message.R.string.video_is_downloading), Toast.LENGTH_SHORT).show();
    }

    private void showVideoSavedToast() {
        Toast.makeText(context, com.tg.message.R.string.label_video_been_saved, Toast.LENGTH_SHORT).show();
    }

    private void showVideoDownloadFailedToast() {
        Toast.makeText(context, context.getResources().getString(com.tg.message.R.string.video_is_download_failed), Toast.LENGTH_SHORT).show();
    }

    private void showVideoDownloadingToast() {
        Toast.makeText(context, context.getResources().getString(com.tg.message.R.string.video_is_downloading), Toast.LENGTH_SHORT).show();
    }

    private void showPictureSavedToast() {
        Toast.makeText(context, com.tg.message.R.string.label_picture_been_saved, Toast.LENGTH_SHORT).show();
    }

    private void notifyNoData() {
        // Posted when a run ends without any segment.
        callback.onDownloadFailed();
    }

    private void onStart() {
        callback.onStart();
    }

    @Override
    public void onCloudDecodeFileError() {
        TgLogger.debug(TAG, "onCloudDecodeFileError: ");
    }

    @Override
    public void onCloudDecodeFileStart() {
        TgLogger.debug(TAG, "onCloudDecodeFileStart: ");
    }

    /**
     * Events sent to the caller during playback, download, MP4 caching and saving.
     */
    public interface DownloadCallback {

        void onStart();

        void onAudioData(AVFrames avFrames);

        /**
         * Sent once the request sequence ends, before the cache file is written.
         */
        void onDownloadFinished();

        void onEmpty();

        void onVideoData(AVFrames avFrames);

        /**
         * Receives the path of the finished MP4 cache file, on the main thread.
         */
        void onCacheReady(String cachePath);

        /**
         * True after a copy and media scan; false when the run failed or saveCover found no
         * successful download.
         */
        void onSaveResult(boolean success);

        /**
         * Sent when no segment arrived or the written file is missing or empty.
         */
        void onDownloadFailed();

    }
}
