/*
 * Plays cloud-stored recordings. It downloads files for requested times and feeds them to a
 * decoder thread, which emits frames to the MediaSource listeners. submit puts times into a
 * blocking queue. A download thread, started when the OSS downloader reports it is initialised,
 * takes each time and asks the downloader for that file. Downloaded bytes arrive in onData and go
 * to the decoder while the source is active; they can also be kept in memory for decodeCache to
 * replay. Download and decode outcomes, successes included, reach errorListener as numeric codes.
 */
package com.brirolin.module.media.source.impl;

import android.content.Context;

import app.oss.OssDownloader;
import app.transfer.DataListener;
import com.brirolin.module.media.source.api.MediaSource;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.CloudDecodeThread;
import com.tg.data.media.OnCloudDecodeEmptyListener;
import com.tg.data.media.OnCloudDecodeListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 云存解码数据源
 */
@Deprecated
public class CloudMediaSource extends MediaSource {
    private final Context context;
    private String decryptKey;
    private final long deviceId;
    private String ossId;
    private CloudDecodeThread cloudDecoder;
    private Thread decodeThread;
    private Thread downloadThread;
    /**
     * oss 云存文件下载器
     */
    private OssDownloader cloudFileLoader;
    private OnCloudDecodeEmptyListener emptyListener;
    private OnCloudDecodeListener decodeListener;
    private GetCloudFileRunnable downloadTask;
    private DataListener ossListener;
    /**
     * Set by a downloader error and cleared by a successful download. resume uses it to resubmit
     * the last time taken from the queue.
     */
    private boolean ossError = false;
    /**
     * Gains one entry per downloaded file while caching is on. Only clearCache empties it, and
     * getCacheData returns this same list.
     */
    private final List<byte[]> cacheData = new ArrayList<>();
    /**
     * Each submit empties the queue before adding, so only the latest requested time waits here.
     */
    private final LinkedBlockingQueue<Long> timeQueue = new LinkedBlockingQueue<>();
    /**
     * Written by the download thread and read by resume when it retries after an error.
     */
    private long currentDownloadTime = 0L;
    private boolean cacheEnabled = false;

    @Deprecated
    public CloudMediaSource(Context context, String decryptKey, long deviceId, String ossId) {
        this.context = context;
        this.decryptKey = decryptKey;
        this.deviceId = deviceId;
        this.ossId = ossId;
        TgLogger.verbose(TAG + "#Cloud", "[CloudRecordMediaSource][new-instance]");
        createListeners();
        // The decoder is built once and never replaced. create() wraps it in a thread, and
        // setDecryptKey updates its key in place.
        cloudDecoder = new CloudDecodeThread();
        cloudDecoder.setListener(decodeListener);
        cloudDecoder.setEmptyListener(emptyListener);
        cloudDecoder.setDesKey(decryptKey);

        // Nothing runs yet. create() starts the decode thread, and the ossListener's
        // onOssInitSuccess callback starts the download thread.
        cloudFileLoader = new OssDownloader(context, String.valueOf(deviceId), ossId, ossListener);
    }


    /**
     * Each call builds a fresh runnable and thread. running is set before start() so the loop
     * doesn't exit immediately.
     */
    private void startDownloadThread() {
        TgLogger.verbose(TAG + "#Cloud", "[startDownloadThread] ");
        downloadTask = new GetCloudFileRunnable();
        downloadTask.setRunning(true);
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    /**
     * running is cleared before the interrupt. When take() then throws, the loop sees false and
     * exits instead of blocking again.
     */
    private void stopDownloadThread() {
        if (downloadTask != null) {
            downloadTask.setRunning(false);
        }
        if (downloadThread != null) {
            try {
                if (!downloadThread.isInterrupted()) {
                    downloadThread.interrupt();
                }
            } catch (Throwable ignore) {
            }
            downloadThread = null;
        }
    }

    private class GetCloudFileRunnable implements Runnable {

        private boolean running = false;

        @Override
        public void run() {
            TgLogger.verbose(TAG + "#Cloud", "[GetCloudFileRunnable] start running ...");
            // Blocks in take() until a time is submitted. An interrupt is only logged, after which
            // the loop rechecks running.
            while (running) {
                try {
                    currentDownloadTime = timeQueue.take();
                    // Results for each requested time come back asynchronously through
                    // ossListener.
                    cloudFileLoader.getFile(currentDownloadTime);
                    TgLogger.verbose(TAG + "#Cloud", "[GetCloudFileRunnable] task submit, currentDownloadTime = " + currentDownloadTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    TgLogger.verbose(TAG + "#Cloud", "[GetCloudFileRunnable] InterruptedException " + e);
                }
            }
            TgLogger.verbose(TAG + "#Cloud", "[GetCloudFileRunnable] stop.");
        }

        public void setRunning(boolean running) {
            this.running = running;
        }
    }


    private void createListeners() {
        this.decodeListener = new OnCloudDecodeListener() {

            @Override
            public void onCloudDecodeVideoData(AVFrames avFrame) {
                if (isDestroyed()) {
                    return;
                }
                // Only decoded video fires the one-time completion, not audio.
                notifyComplete();
                if (null != frameListener) {
                    frameListener.onVideoFrame(avFrame);
                }
            }

            @Override
            public void onCloudDecodeAudioData(AVFrames avFrame) {
                if (isDestroyed()) {
                    return;
                }
                if (null != frameListener) {
                    frameListener.onAudioFrame(avFrame);
                }
            }

            /**
             * 云存解码文件出错回调
             */
            @Override
            public void onCloudDecodeFileError() {

                TgLogger.verbose(TAG + "#Cloud", "[onCloudDecodeFileError] ");
                if (null != errorListener) {
                    errorListener.onError(2005);
                }
            }

            // Both file callbacks report through errorListener, so that listener receives progress
            // codes as well as failures.
            @Override
            public void onCloudDecodeFileStart() {
                TgLogger.verbose(TAG + "#Cloud", "[onCloudDecodeFileStart] ");
                if (null != errorListener) {
                    errorListener.onError(2007);
                }
            }
        };
        this.emptyListener = () -> onCloudDecodeEmpty();

        this.ossListener = new DataListener() {

            @Override
            public void onError(String errorMsg) {
                TgLogger.verbose(TAG + "#Cloud", "[onOssOtherError] error = " + errorMsg);
                TgLogger.verbose(TAG + "#Cloud", "[onOssOtherError] currentDownloadTime = " + currentDownloadTime);

                // Errors after destroy are dropped, so no code reaches the listener and ossError
                // stays unchanged.
                if (isDestroyed()) {
                    TgLogger.verbose(TAG + "#Cloud", "[onOssOtherError] destroyed , ignore.");
                    return;
                }
                // Marks the failure so the next resume resubmits currentDownloadTime.
                ossError = true;
                if (null != errorListener) {
                    errorListener.onError(2003);
                }
            }

            @Override
            public void onStateChanged(String error, int code) {
                TgLogger.verbose(TAG + "#Cloud", "[onOssFailed] error = " + error + " , code = " + code);
                // Unlike onError, this path doesn't set ossError, so a later resume won't retry
                // the download.
                if (isDestroyed()) {
                    return;
                }
                if (null != errorListener) {
                    // 404 表示云存文件不存在，其他按下载失败处理
                    if (HttpURLConnection.HTTP_NOT_FOUND == code) {
                        errorListener.onError(2004);
                    } else {
                        errorListener.onError(2003);
                    }
                }
            }

            @Override
            public void onData(byte[] data, long storageId) {
                TgLogger.verbose(TAG + "#Cloud", "[onOssSuccess] get data size = " + data.length);
                if (isDestroyed()) {
                    TgLogger.verbose(TAG + "#Cloud", "[onOssSuccess] destroyed , ignore.");
                    return;
                }
                // A success resets the downloader's error count and clears the retry flag.
                cloudFileLoader.resetErrorCount();
                ossError = false;
                // While paused, the bytes are not decoded but are still cached when caching is on.
                // Decoding them later needs decodeCache or a new submit.
                if (isActive()) {
                    TgLogger.verbose(TAG + "#Cloud", "[onOssSuccess] component activated, start decrypt ...");
                    // The decoder is resumed before data is added, because pause() leaves it
                    // paused.
                    cloudDecoder.resume();
                    cloudDecoder.addData(data);
                } else {
                    TgLogger.verbose(TAG + "#Cloud", "[onOssSuccess] component not activated, should not decrypt ...");
                }
                if (cacheEnabled) {
                    TgLogger.verbose(TAG + "#Cloud", "[onOssSuccess] add to cache , size = " + data.length);
                    cacheData.add(data);
                }
                if (null != errorListener) {
                    // Success is also reported through errorListener, after the data has been
                    // handed to the decoder or cache.
                    errorListener.onError(2002);
                }
            }

            @Override
            public void onOssInitSuccess() {
                TgLogger.verbose(TAG + "#Cloud", "[onOssInitSuccess] ");
                if (isDestroyed()) {
                    return;
                }
                // This callback is what starts the download thread. Times submitted earlier wait
                // in the queue until then.
                if (cloudFileLoader != null) {
                    cloudFileLoader.resetErrorCount();
                }
                startDownloadThread();
            }
        };
    }


    /**
     * Forwards the decoder's empty signal to errorListener as its own code.
     */
    private void onCloudDecodeEmpty() {
        TgLogger.verbose(TAG + "#Cloud", "[onCloudDecodeEmpty] ");

        if (null != errorListener) {
            errorListener.onError(2006);
        }
    }

    /**
     * Queued decoder data is cleared and the decoder stopped before its thread is interrupted.
     */
    private void stopDecodeThread() {
        TgLogger.verbose(TAG + "#Cloud", "[stopDecodeThread] ");

        if (null != cloudDecoder) {
            cloudDecoder.clearData();
            cloudDecoder.stop();
        }
        if (decodeThread != null && !decodeThread.isInterrupted()) {
            decodeThread.interrupt();
        }
    }

    @Override
    public void resume() {
        super.resume();
        // Retries through submit, which also cancels any download in flight and empties the queue
        // before adding the time.
        if (ossError) {
            submit(currentDownloadTime);
        }
        if (null != cloudDecoder) {
            cloudDecoder.resume();
        }
    }

    /**
     * Replays every cached file from the first. Pending decoder data is dropped and the decoder
     * resumed first, whether or not the source is active.
     */
    public void decodeCache() {
        if (cacheData.size() > 0) {
            cloudDecoder.clearData();
            cloudDecoder.resume();
            for (byte[] data : cacheData) {
                TgLogger.verbose(TAG + "#Cloud", "decodeCache: start add data ... " + data.length);
                cloudDecoder.addData(data);
            }
        } else {
            TgLogger.verbose(TAG + "#Cloud", "decodeCache: no data !");
        }
    }


    @Deprecated
    public void setOssId(String ossId) {
        TgLogger.verbose(TAG + "#Cloud", "[setOssId] ossId = " + ossId);

        this.ossId = ossId;
        // The downloader keeps the id it was built with, so the old one is silenced and released
        // with its thread, and one is built for the new id; its onOssInitSuccess starts a thread.
        stopDownloadThread();
        cloudFileLoader.setListener(null);
        cloudFileLoader.onDestroy();
        cloudFileLoader = new OssDownloader(context, String.valueOf(deviceId), ossId, ossListener);
    }

    /**
     * 提交下载时间
     *
     * @param time 周期起始时间
     */
    @Deprecated
    public void submit(long time) {
        TgLogger.verbose(TAG + "#Cloud", "[submit] eventTime = " + time);
        // Cancelling and clearing before the offer means a new time replaces any pending or
        // running download instead of waiting behind it.
        asyncClear();
        timeQueue.offer(time);
    }

    @Override
    public void pause() {
        super.pause();
        if (null != cloudDecoder) {
            // Pending decoder data is discarded on pause, so resume does not replay it. Frames
            // return only with new downloads or decodeCache.
            cloudDecoder.clearData();
            cloudDecoder.pause();
        }
    }

    public void asyncClear() {
        TgLogger.verbose(TAG + "#Cloud", "[clear] ");

        if (null != cloudFileLoader) {
            cloudFileLoader.cancel();
        }
        // 清空待下载的时间队列
        timeQueue.clear();
    }

    @Override
    public void destroy() {
        // The state is set to destroyed first, so callbacks that arrive during teardown return
        // early.
        super.destroy();
        stopDecodeThread();
        stopDownloadThread();
        asyncClear();
        if (null != cloudFileLoader) {
            cloudFileLoader.onDestroy();
        }
        timeQueue.clear();
    }


    /**
     * 设置秘钥
     */
    @Deprecated
    public void setDecryptKey(String key) {
        TgLogger.verbose(TAG + "#Cloud", "[setDecryptKey] ");

        this.decryptKey = key;
        if (null != cloudDecoder) {
            cloudDecoder.setDesKey(key);
        }
    }

    @Override
    public void create() {
        super.create();
        // Each call starts another thread over the same decoder object, so create is expected once
        // per instance.
        decodeThread = new Thread(cloudDecoder);
        decodeThread.start();
    }

    /**
     * 是否缓存下载的帧数据
     *
     * @param cacheEnabled 值为 true 时，下载到的帧内容保存在内存中
     */
    @Deprecated
    public void setCacheEnabled(boolean cacheEnabled) {
        // Affects only files downloaded after the call. Existing entries stay until clearCache.
        this.cacheEnabled = cacheEnabled;
    }

    public List<byte[]> getCacheData() {
        return cacheData;
    }

    public void clearCache() {
        cacheData.clear();
    }

    @Override
    public int getType() {
        // Cloud sources always report 1, whatever their state.
        return 1;
    }

    public boolean hasCache() {
        return cacheData.size() > 0;
    }
}
