/*
 * Plays a recorded event by downloading it in segments and handing each one to a decoder that runs
 * on its own thread, which sends decoded audio and video frames back to a PlayerCallback.
 * startPlayer must run first: it posts onStart to the main thread and creates the decoder thread
 * and the OssDownloader. The downloader's onOssInitSuccess then calls startDownload. After each
 * onData or onStateChanged, currentTime moves 5000 ms forward and the next segment is requested,
 * until end_ts is reached and onDownloadFinished fires. release stops the decoder thread, detaches
 * the downloader, deletes the temp file and drops the callback.
 */
package com.tg.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.oss.OssDownloader;
import app.transfer.DataListener;
import com.brirolin.base.toolkit.FileUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.tg.app.helper.LampDecodeThread;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.http.entity.LampEventMessageBean;
import com.tg.data.media.OnCloudDecodeEmptyListener;
import com.tg.data.media.OnCloudDecodeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LampVideoPlayer implements OnCloudDecodeListener, OnCloudDecodeEmptyListener, DataListener {
    private static final String TAG = "LampVideoTabFragment";

    private String desKey;
    private long userId;
    private LampEventMessageBean eventMessage;

    private long currentTime;

    private Context context;

    private LampDecodeThread cloudDecoder;
    private OssDownloader ossDownloader;

    private Thread decodeThread;

    /**
     * Receives every segment passed on by onData; only startDownload clears it.
     */
    private final List<byte[]> dataBuffer = new ArrayList<>();

    private boolean started = false;
    private String tempFilePath;
    private File tempFile;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayerCallback callback;

    public LampVideoPlayer(String desKey, long userId, LampEventMessageBean eventMessage, Context context,
                PlayerCallback callback) {
        // On a missing event, a start_ts that is not positive or an empty key, every field stays
        // unset; because eventMessage stays null, startPlayer and startDownload later return
        // without doing anything.
        if (eventMessage == null || eventMessage.start_ts <= 0 || TextUtils.isEmpty(desKey)) {
            return;
        }
        this.callback = callback;
        this.desKey = desKey;
        this.context = context;
        this.userId = userId;
        this.eventMessage = eventMessage;
        // The file name is fixed, so each startPlayer or release deletes whatever an earlier
        // player left under that name.
        tempFilePath = FileUtils.getFileInAppDir(context, "lamp_play_temp.mp4").getAbsolutePath();
        tempFile = new File(tempFilePath);
    }

    private void downloadNextSegment() {
        TgLogger.debug(TAG, "eventMessage.start_ts: " + eventMessage.start_ts +
                ", eventMessage.end_ts: " + eventMessage.end_ts + ", mTime = " + currentTime);
        // Example: start_ts 100000 with startTime 0 gives a first request at 95000. With end_ts
        // 103000 the next requests are 100000 and then 105000, which can pass end_ts by up to one
        // step; at 105000 the check fails and onDownloadFinished is called.
        if (currentTime < eventMessage.end_ts) {
            currentTime = currentTime + 5000L;
            if (ossDownloader != null) {
                ossDownloader.getFile(currentTime);
            }
            TgLogger.debug("OssMgr#", "downloadNextTime: download next file");
        } else {
           callback.onDownloadFinished();
        }
    }

    private void startDownload() {
        if (eventMessage == null) {
           return;
        }
        // Dropping buffered segments and decoder data makes a restart begin cleanly from
        // computeDownloadStart.
        dataBuffer.clear();
        if (cloudDecoder != null) {
            cloudDecoder.clearData();
        }

        long downloadTime = computeDownloadStart();
        currentTime = downloadTime;
        TgLogger.infoWithProcess(TAG, "downloadTime: " + downloadTime);
        if (ossDownloader != null) {
            ossDownloader.getFile(downloadTime);
        }
    }

    /**
     * A nonzero startTime is used as it is; otherwise the first request is one 5000 ms step before
     * start_ts.
     */
    private long computeDownloadStart() {
        if (eventMessage != null) {
            long time = eventMessage.startTime;
            if (time == 0) {
                return eventMessage.start_ts - 5000L;
            }
            return time;
        }
        return 0;
    }

    @Override
    public void onCloudDecodeAudioData(AVFrames aVFrames) {
        if (callback != null) {
            callback.onAudioFrame(aVFrames);
        }
    }

    @Override
    public void onCloudDecodeEmpty() {
        TgLogger.infoWithProcess(TAG, "onCloudDecodeEmpty: ");
        if (callback != null) {
            callback.onEmpty();
        }
    }

    @Override
    public void onCloudDecodeVideoData(AVFrames aVFrames) {
        if (callback != null) {
            callback.onVideoFrame(aVFrames);
        }
    }

    /**
     * Only the decoder's queued data is dropped; downloads keep going and refill it.
     */
    public void pause() {
        TgLogger.infoWithProcess(TAG, "pause: ");
        if (cloudDecoder != null) {
            cloudDecoder.clearData();
        }
    }

    /**
     * Unlike pause, this also stops the downloader, so no further onData arrives to push the chain
     * forward.
     */
    public void cancelDownload() {
        TgLogger.infoWithProcess(TAG, "clear onCancelTask: ->>>");
        if (cloudDecoder != null) {
            cloudDecoder.clearData();
        }

        if (ossDownloader != null) {
            ossDownloader.cancel();
        }
    }


    public void startPlayer() {
        TgLogger.infoWithProcess(TAG, "initPlayer: ");

        if (eventMessage == null) {
            TgLogger.infoWithProcess(TAG, "initPlayer: eventMessage == null");
            return;
        }

        // started is never set back to false, so each instance can start only once.
        if (started) {
            TgLogger.infoWithProcess(TAG, "initPlayer: already started");
            return;
        }

        // Posting to the main looper makes onStart run on the UI thread, after startPlayer
        // returns, whatever thread calls it.
        mainHandler.post(this::notifyStart);

        if (tempFile.exists()) {
            tempFile.delete();
            TgLogger.infoWithProcess(TAG, "initPlayer: remove previous file = " + tempFile);
        }

        if (cloudDecoder != null) {
            cloudDecoder.clearData();
        }

        // The decoder is built before the downloader, so onData, which calls addFrame without a
        // null check, always finds one.
        cloudDecoder = new LampDecodeThread();
        cloudDecoder.setListener(this);
        cloudDecoder.setEmptyListener(this);
        cloudDecoder.setDesKey(desKey);

        decodeThread = new Thread(cloudDecoder);
        decodeThread.start();

        // Downloads begin only once this downloader reports onOssInitSuccess, which calls
        // startDownload.
        ossDownloader = new OssDownloader(context, String.valueOf(userId), eventMessage.ossid, this);
        started = true;
    }

    @Override
    public void onStateChanged(String message, int errorCode) {
        TgLogger.infoWithProcess(TAG, "onOssFailed: " + message);
        downloadNextSegment();
    }

    @Override
    public void onData(byte[] data, long timestamp) {
        TgLogger.infoWithProcess(TAG, "onOssSuccess: " + TimeUtils.formatDateTime(timestamp)
                + " Thread:" + Thread.currentThread().getName());
        if (eventMessage == null) {
            return;
        }
        TgLogger.infoWithProcess(TAG, "onOssSuccess: add "+ (data == null ? 0: data.length)
        + " to buffer.");
        // A null data array is still queued, and it is logged as length 0.
        cloudDecoder.addFrame(data, timestamp);
        dataBuffer.add(data);
        downloadNextSegment();
    }

    public void release() {
        if (decodeThread != null && decodeThread.isAlive()) {
            decodeThread.interrupt();
        }
        if (ossDownloader != null) {
            ossDownloader.setListener(null); // a download still under way ends unheard
            ossDownloader.onDestroy();
        }
        if (tempFile != null && tempFile.exists()) {
            Log.i(TAG, "clearCache: remove " + tempFile);
            tempFile.delete();
        }
        callback = null;
    }

    @Override
    public void onOssInitSuccess() {
       TgLogger.infoWithProcess(TAG, "onOssInitSuccess: ");
       startDownload();
    }

    private void notifyStart() {
        if (callback != null) callback.onStart(); // a player released before its posted start ran
    }


    @Override
    public void onCloudDecodeFileError() {
        TgLogger.infoWithProcess(TAG, "onCloudDecodeFileError: ");
    }

    @Override
    public void onCloudDecodeFileStart() {
        TgLogger.infoWithProcess(TAG, "onCloudDecodeFileStart: ");
    }


    @Override
    public void onError(String errorMessage) {
        TgLogger.infoWithProcess(TAG, "onOssOtherError: " + errorMessage);
    }

    /**
     * onStart is delivered on the main thread. The frame, empty and finished callbacks run on
     * whatever thread the decoder or downloader calls this player from.
     */
    public interface PlayerCallback {
        /**
         * 开始播放
         */
        void onStart();

        void onVideoFrame(AVFrames avFrames);
        void onAudioFrame(AVFrames avFrames);
        void onDownloadFinished();
        void onEmpty();
    }
}
