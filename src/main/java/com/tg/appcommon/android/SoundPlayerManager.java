/*
 * Downloads a sound from a URL on a background thread, caches it under the app's files directory
 * keyed by a hash of the URL, and can then play the cached file. playUrl hands the work to
 * ThreadUtils, and downloadSound either reuses the cache or fetches and stores the file. It then
 * calls playFile under the lock. destroy takes the same lock to set the destroyed flag and release
 * the player, so a finished download can't start playing after destroy. Each player is released on
 * completion and recreated for the next file.
 */
package com.tg.appcommon.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * 声音播放管理器
 */
public class SoundPlayerManager {

    private MediaPlayer mediaPlayer;
    private final Context context;

    private static final String TAG = "SoundPlayerManager";
    /**
     * Guards the destroyed flag and the player between the download thread's playFile call and
     * destroy.
     */
    private final Object lock = new Object();
    /**
     * Once set it is never cleared; playUrl, downloadSound and onPrepared all check it.
     */
    private boolean destroyed = false;

    private SoundPlayerManager(Context context) {
        this.context = context;
    }


    /**
     * Asynchronous preparation can finish after destroy, so the flag is checked again here.
     */
    private void onPrepared(MediaPlayer player) {
        if (!destroyed) {
            TgLogger.debug(TAG, "[playSound] prepared, start play");
            mediaPlayer.start();
        } else {
            TgLogger.debug(TAG, "[playSound] prepared, but destroyed, not play");
        }
    }

    private void preparePlayer(){
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        mediaPlayer.reset();
    }

    private void onPlaybackComplete(MediaPlayer player) {
        TgLogger.debug(TAG, "[playSound] complete.");
        releaseMediaPlayer();
    }

    /**
     * Pauses first if the player is playing, then releases it. Errors from a player in a bad state
     * are swallowed so that the field is still cleared.
     */
    private void releaseMediaPlayer() {
        TgLogger.debug(TAG, "[releaseMediaPlayer] mediaPlayer = " + mediaPlayer);
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    TgLogger.debug(TAG, "[releaseMediaPlayer] pause");
                    mediaPlayer.pause();
                }
                mediaPlayer.release();
                TgLogger.debug(TAG, "[releaseMediaPlayer] release");
            } catch (Throwable ignore) {
            }
            mediaPlayer = null;
        }
    }

    /**
     * Only reached from downloadSound inside the lock. A missing or empty file is logged and
     * skipped.
     */
    private void playFile(String filePath) {
        File file = new File(filePath);
        TgLogger.debug(TAG, "[playSound] file path =" + file.getAbsolutePath());
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            TgLogger.infoWithProcess(TAG, "[playSound] file not exist");
            return;
        }

        try {
            preparePlayer();

            // 设置数据源到 MediaPlayer
            mediaPlayer.setDataSource(filePath);
            // 设置音频流类型
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 准备播放音频
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(this::onPrepared);
            mediaPlayer.setOnCompletionListener(this::onPlaybackComplete);

        } catch (Throwable e) {
            TgLogger.debug(TAG, "[playSound] error =" + Log.getStackTraceString(e));
        }
    }

    private void downloadSound(String url, boolean playAfterDownload) {
        try {
            File dir = new File(context.getFilesDir(), CACHE_DIR_NAME);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The cache name is the hex MD5 of the URL's UTF-8 bytes. BigInteger drops leading
            // zeros, so a digest starting with byte 0x0A gives a name starting with "a" that is
            // shorter than 32 characters. The same URL always maps to the same name.
            byte[] data = url.getBytes("UTF-8");
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            String md5 = new BigInteger(1, digest).toString(16);
            File localFile = new File(dir, md5);
            TgLogger.infoWithProcess(TAG, "[download]: local cache path = " + localFile.getAbsolutePath());
            // A cache hit plays the file, if asked, and returns without any network request.
            if (localFile.exists()) {
                TgLogger.infoWithProcess(TAG, "[download]: local cache already exist.");
                if (playAfterDownload) {
                    TgLogger.infoWithProcess(TAG, "[download]: play local cache");
                    synchronized (lock) {
                        if (!destroyed) {
                            playFile(localFile.getAbsolutePath());
                        }
                    }
                }
                return;
            }
            Request request = new Request.Builder().url(url).build();
            OkHttpClient client = new OkHttpClient();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    TgLogger.infoWithProcess(TAG, "[download]: response failed");
                    return;
                }
                TgLogger.infoWithProcess(TAG, "[download]: response = " + response);
                ResponseBody body = response.body();
                long length = body.contentLength();
                BufferedSource source = body.source();
                // Writing to a .tmp file and then renaming it means the final name only appears
                // after the whole body is written, so a partial download is never taken as cached.
                File tmpFile = new File(dir, md5 + ".tmp");
                try (BufferedSink writeData = Okio.buffer(Okio.sink(tmpFile))) {
                    writeData.writeAll(source);
                    writeData.flush();
                }
                tmpFile.renameTo(localFile);
                TgLogger.infoWithProcess(TAG, "[download]: download finish , contentLength = " + length);
            }
            if (!playAfterDownload) {
                TgLogger.infoWithProcess(TAG, "[download]: would not play.");
                return;
            }
            // download finish & play.
            if (localFile.exists()) {
                TgLogger.infoWithProcess(TAG, "[download]: file exist , start play");
                synchronized (lock) {
                    if (!destroyed) {
                        TgLogger.infoWithProcess(TAG, "[download]: playing ...");
                        playFile(localFile.getAbsolutePath());
                    } else {
                        TgLogger.infoWithProcess(TAG, "[download]: can not play because destroyed");
                    }
                }
            } else {
                TgLogger.infoWithProcess(TAG, "[download]: file NOT exist !");
            }
        } catch (Throwable e) {
            TgLogger.infoWithProcess(TAG, "[download]: e = " + Log.getStackTraceString(e));
        }
    }


    /**
     * Irreversible: later playUrl calls return early, and pending downloads finish without
     * playing.
     */
    public void destroy() {
        synchronized (lock) {
            TgLogger.infoWithProcess(TAG, "[destroy] ...");
            destroyed = true;
            releaseMediaPlayer();
        }
    }

    /**
     * Returns at once; the download and playback run on a ThreadUtils worker. This destroyed check
     * is made without the lock, so downloadSound checks again before playing.
     */
    public void playUrl(final String url, final boolean playAfterDownload) {
        if (TextUtils.isEmpty(url)) {
            TgLogger.infoWithProcess(TAG, "[download]: url empty");
            return;
        }
        if (destroyed) {
            TgLogger.infoWithProcess(TAG, "[download]: destroyed , skip");
            return;
        }
        TgLogger.infoWithProcess(TAG, "[download]: url = " + url);
        TgLogger.infoWithProcess(TAG, "[download]: playAfterDownload = " + playAfterDownload);
        com.brirolin.base.toolkit.ThreadUtils.execute(() -> downloadSound(url, playAfterDownload));
    }

    private static final String CACHE_DIR_NAME = "online_sound_cache";

    /**
     * Creates a new manager on every call, each with its own player and destroyed flag.
     */
    public static SoundPlayerManager getInstance(Context context) {
        return new SoundPlayerManager(context);
    }

}
