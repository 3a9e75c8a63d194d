/*
 * Plays one sound at a time through a single lazily created MediaPlayer, either from an app asset
 * or from a file path or HTTP URL. Both entry points reset or create the player, set a source and
 * a stream type, then start asynchronous preparation. Playback begins in the prepared callback,
 * and the completion callback releases the player so that the next call builds a fresh one.
 */
package com.tg.appcommon.android;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.brirolin.base.toolkit.StringUtils;

import java.io.File;
import java.io.IOException;

public class SoundPlayer {

    private MediaPlayer mediaPlayer;

    private void onPrepared(MediaPlayer player) {
        mediaPlayer.start();
    }

    private void onCompletion(MediaPlayer player) {
        release();
    }

    private void preparePlayer(){
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        // The player is reset before each new data source, whatever its current state.
        mediaPlayer.reset();
    }

    private void preparePlayback(){
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(this::onPrepared);
        mediaPlayer.setOnCompletionListener( this::onCompletion);
    }

    /**
     * Assets are opened as a descriptor with an offset and length. This sound uses the voice-call
     * stream, while playFile uses the music stream. If opening fails, the error is only printed
     * and nothing plays.
     */
    public void playAsset(String fileName){
        preparePlayer();

        try {
            // 打开 assets 文件的文件描述符
            AssetFileDescriptor afd = AppContextHolder.getApplication().getAssets().openFd(fileName);
            // 设置数据源到 MediaPlayer
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // 设置音频流类型
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

            preparePlayback();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void playFile(String filePath) {
        // HTTP URLs skip the local checks and go straight to MediaPlayer. A local path that is
        // missing, is not a regular file or is empty returns before the player is touched.
        if(!StringUtils.isHttpUrl(filePath)){
            File file = new File(filePath);
            if (!file.exists() || !file.isFile() || file.length() <= 0) {
                return;
            } else {
                TgLogger.debugLegacy("playSound =" + file.getAbsolutePath());
            }
        }


        preparePlayer();

        try {
            // 设置数据源到 MediaPlayer
            mediaPlayer.setDataSource(filePath);

            // 设置音频流类型
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 准备播放音频
            preparePlayback();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the field makes preparePlayer create a new player next time, since a released
     * player can't be reused.
     */
    public void release(){
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
