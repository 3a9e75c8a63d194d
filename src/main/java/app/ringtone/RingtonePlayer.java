/*
 * Plays one sound resource on a loop on the music stream at maximum volume, using the application
 * context. startPlay records the user's music volume, releases any earlier player, raises the
 * stream to maximum and starts a new looping player. stop releases the player and restores the
 * recorded volume, while stopPlay(false) releases it without changing the volume. Instances are
 * made only through create.
 */
package app.ringtone;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.brirolin.base.toolkit.AppContext;
import com.tg.appcommon.android.TgLogger;

public class RingtonePlayer {

    private final int resId;
    private MediaPlayer mediaPlayer;
    /**
     * -1 means no volume has been recorded yet, so restoring is skipped.
     */
    private int savedVolume = -1;

    private RingtonePlayer(int resId) {
        this.resId = resId;
    }

    public void stopPlay(boolean restoreVolume) {
        TgLogger.infoWithProcess("RingtoneManager", "[stopPlay] ");
        // The saved value is not cleared here, so calling stop again restores the same level
        // again.
        if (restoreVolume && savedVolume >= 0) {
            AudioManager audioManager = (AudioManager) AppContext.getApplication().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            TgLogger.infoWithProcess("RingtoneManager", "[stopPlay] reset volume to " + savedVolume);
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Clearing the field lets later calls treat the player as absent.
            mediaPlayer = null;
        }
    }

    public void startPlay() {
        AudioManager audioManager = (AudioManager) AppContext.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The volume is read only when nothing is already playing, so the user's level is what gets
        // restored later.
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        // The volume is not restored here, because it is set to maximum on the next line anyway.
        stopPlay(false);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        TgLogger.infoWithProcess("RingtoneManager", "[startPlay] userVolume = " + savedVolume);
        TgLogger.infoWithProcess("RingtoneManager", "[startPlay] maxVolume = " + maxVolume);
        // Each start builds a fresh player, because the previous one was just released.
        this.mediaPlayer = MediaPlayer.create(AppContext.getApplication(), this.resId);

        this.mediaPlayer.setLooping(true);
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.mediaPlayer.start();
    }

    public static RingtonePlayer create(int resId) {
        return new RingtonePlayer(resId);
    }

    public void stop() {
        stopPlay(true);
    }
}
