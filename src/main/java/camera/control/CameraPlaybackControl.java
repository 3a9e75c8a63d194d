/*
 * Drives recorded-video playback on a camera and passes its position reports to a listener.
 * setCamera attaches an internal playback callback. That callback stores each reported position in
 * milliseconds, which lets resume restart playback from the last point seen. pause and destroy
 * stop video and audio and detach the callback. start asks for playback at a time, and the stored
 * speed is applied again after every start.
 */
package camera.control;

import com.tg.app.camera.Camera;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.media.OnICameraPlaybackListener;

@Deprecated
public class CameraPlaybackControl {

    /**
     * Receives position reports in the seconds the device sends, not the converted milliseconds.
     */
    private PlaybackListener listener;
    private Camera camera;
    /**
     * Default speed 1. It is kept even when no camera is set and is sent again after each start.
     */
    private int speed = 1;
    /**
     * Milliseconds of the last requested or reported position. Zero means nothing to restart, so
     * resume then skips start.
     */
    private long playbackTime = 0;
    //是否接受音频
    private boolean audioEnabled = false;
    //回放回调
    private final OnICameraPlaybackListener playbackListener = time -> receivePlaybackNext(time);

    public CameraPlaybackControl() {

    }

    /**
     * Example: a report of 125 stores 125000 here, while the listener still receives 125.
     */
    private void receivePlaybackNext(long time) {
        TgLogger.infoWithProcess(getLogTag(), "[receivePlaybackNext] " + time);
        // The device reports the position in seconds; start keeps milliseconds.
        playbackTime = time * 1000;
        PlaybackListener listener = this.listener;
        if (listener != null)
            listener.onPlaybackNext(time);
    }

    private void stopReceiveVideo() {
        TgLogger.infoWithProcess(getLogTag(), "[stopReceiveVideo] ");
        Camera camera = this.camera;
        if (camera != null) {
            if (camera.isConnected()) {
                camera.playback_stopShow();
            }
        }
    }

    private void stopReceiveAudio() {
        TgLogger.infoWithProcess(getLogTag(), "[stopReceiveAudio] ");
        Camera camera = this.camera;
        if (camera != null && camera.isConnected()) {
            TgLogger.infoWithProcess(getLogTag(), "[stopReceiveAudio] send cmd");
            camera.stopAudio();
        } else {
            TgLogger.infoWithProcess(getLogTag(), "[stopReceiveAudio] camera not connect");
        }
    }

    private String getLogTag() {
        return "CameraPlaybackControl";
    }

    private void startReceiveAudio() {
        Camera camera = this.camera;
        if (camera != null && camera.isConnected()) {
            camera.startAudio();
            TgLogger.infoWithProcess(getLogTag(), "[startReceiveAudio] start audio");
        } else {
            TgLogger.infoWithProcess(getLogTag(), "[startReceiveAudio] camera is null or not connected");
        }
    }

    /**
     * playbackTime is kept, so a later resume restarts from the last reported position.
     */
    public void pause() {
        TgLogger.infoWithProcess(getLogTag(), "[pause] ");
        if (camera != null) {
            stopReceiveVideo();
            stopReceiveAudio();
            camera.setPlaybackListener(null);
        }
    }

    public void enableAudioReceive() {
        TgLogger.infoWithProcess(getLogTag(), "[enableAudioReceive] ");
        audioEnabled = true;
        startReceiveAudio();
    }

    public void disableAudioReceive() {
        TgLogger.infoWithProcess(getLogTag(), "[enableAudioReceive] ");
        audioEnabled = false;
        stopReceiveAudio();
    }

    /**
     * Does nothing unless the time is above zero and the camera is connected, so start(0) and
     * negative times are ignored.
     */
    public void start(long start_time) {
        TgLogger.infoWithProcess(getLogTag(), "[start] time = " +start_time);
        Camera camera = this.camera;
        if (camera != null) {
            if (start_time > 0 && camera.isConnected()) {
                playbackTime = start_time;
                camera.playback_PlayRecord(start_time);
                // Sent after the play request so the stored speed also applies to the new
                // playback.
                setSpeed(speed);
            }
        }
    }

    public void setSpeed(int speed) {
        TgLogger.infoWithProcess(getLogTag(), "[setSpeed] speed = " + speed);
        this.speed = speed;
        if (camera != null) {
            camera.playback_speed(speed);
        }
    }

    /**
     * Restarts playback before reattaching the callback that pause removed. Audio resumes only if
     * it was enabled.
     */
    public void resume() {
        TgLogger.infoWithProcess(getLogTag(), "[resume] ");
        if (camera != null) {
            if (playbackTime != 0) {
                start(playbackTime);
            }
            camera.setPlaybackListener(playbackListener);
            if (audioEnabled) {
                startReceiveAudio();
            }
        }
    }

    public void setListener(PlaybackListener l) {
        this.listener = l;
    }

    /**
     * The camera must be non-null, since the callback is attached to it straight away.
     */
    public void setCamera(Camera camera) {
        TgLogger.infoWithProcess(getLogTag(), "[setCamera] camera = " + camera);
        this.camera = camera;
        camera.setPlaybackListener(playbackListener);
    }

    /**
     * Same steps as pause. The fields are kept, so the object can still be resumed afterwards.
     */
    public void destroy() {
        TgLogger.infoWithProcess(getLogTag(), "[destroy] ");
        if (camera != null) {
            stopReceiveVideo();
            stopReceiveAudio();
            camera.setPlaybackListener(null);
        }
    }
}
