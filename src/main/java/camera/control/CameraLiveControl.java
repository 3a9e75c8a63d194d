/*
 * Keeps a camera's live video and audio in step with what the caller asked for. The enable and
 * disable methods record the wanted state in two flags and act on it at once. pause stops both
 * streams but keeps the flags, so resume can restart whatever was wanted before. A video start
 * that finds the camera disconnected can be retried on the main looper a limited number of times.
 * setCamera must come before any start, because every start and stop is skipped while no camera is
 * set.
 */
package camera.control;

import android.os.Handler;
import android.os.Looper;

import com.tg.app.camera.Camera;
import com.tg.app.camera.IOCtrlSender;
import com.tg.appcommon.android.TgLogger;

@Deprecated
public class CameraLiveControl {

    private Camera camera;

    /**
     * Wanted video state: set by enableVideoReceive, cleared by disableVideoReceive, and read by
     * resume and by each pending retry.
     */
    private boolean shouldReceiveVideo = false;

    /**
     * Wanted audio state, replayed by resume. No retry exists for audio.
     */
    private boolean shouldReceiveAudio = false;

    /**
     * Second argument of the IOCtrlSender control sent after each successful video start;
     * setVideoMode changes it for later starts only.
     */
    private int videoMode = 5;

    /**
     * How many more times a video start that finds the camera not connected is tried again, one
     * second apart.
     */
    private int retryMaxNum = 0;

    /**
     * Retries run on the main thread. pause and destroy remove every pending retry from this
     * handler.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());

    public CameraLiveControl() {
        TgLogger.infoWithProcess(getLogTag(), "[CameraLiveControl][new-instance]");
    }

    private String getLogTag() {
        return "CameraLiveControl";
    }

    /**
     * stopShow is sent only to a connected camera; with no camera or a disconnected one this only
     * logs.
     */
    private void stopReceiveVideo() {
        TgLogger.infoWithProcess(getLogTag(), "[stopReceiveVideo] ");
        Camera camera = this.camera;
        if (camera != null) {
            if (camera.isConnected()) {
                camera.stopShow();
            }
        }
    }

    private void stopReceiveAudio() {
        TgLogger.infoWithProcess(getLogTag(), "[stopReceiveAudio] ");
        Camera camera = this.camera;
        if (camera != null) {
            camera.stopAudio();
        }
    }


    /**
     * Starts video only when the camera is set, connected and not already running live video, then
     * sends the video mode. A retry is scheduled only when the camera is set but disconnected and
     * retries remain. Example: with retryMaxNum 2 and the camera still down, attempts follow after
     * one and two seconds and then stop, because the count stays at 0 until setRetryMaxNum is
     * called again.
     */
    private void startReceiveVideo() {
        Camera camera = this.camera;
        if (camera != null && camera.isConnected() && !camera.isRunningLiveVideo()) {
            camera.startShow();
            new IOCtrlSender(camera).sendControl(0, videoMode);
            TgLogger.infoWithProcess(getLogTag(), "[startReceiveVideo] start video");
        } else {
            TgLogger.infoWithProcess(getLogTag(), "[startReceiveVideo] camera is null or not connected or is live running");
            if (camera != null && !camera.isConnected() && retryMaxNum > 0) {
                retryMaxNum--;
                retryHandler.postDelayed(() -> {
                    // disableVideoReceive does not remove pending retries, so this flag check is
                    // what keeps a retry from restarting video after it was turned off.
                    if (shouldReceiveVideo) {
                        startReceiveVideo();
                    }
                }, 1000);
            }
        }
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

    public void enableVideoReceive() {
        TgLogger.infoWithProcess(getLogTag(), "[enableVideoReceive] ");
        shouldReceiveVideo = true;
        startReceiveVideo();
    }

    public void disableVideoReceive() {
        TgLogger.infoWithProcess(getLogTag(), "[disableVideoReceive] ");
        shouldReceiveVideo = false;
        stopReceiveVideo();
    }

    public void resume() {
        TgLogger.infoWithProcess(getLogTag(), "[resume] shouldReceiveVideo = " + shouldReceiveVideo
                + " , shouldReceiveAudio = " + shouldReceiveAudio);
        if (shouldReceiveVideo) {
            startReceiveVideo();
        }
        if (shouldReceiveAudio) {
            startReceiveAudio();
        }
    }

    /**
     * Unlike the private stop helpers, this sends stopShow and stopAudio without checking the
     * connection. The wanted flags are left as they are.
     */
    public void destroy() {
        TgLogger.infoWithProcess(getLogTag(), "[destroy] ");
        retryHandler.removeCallbacksAndMessages(null);
        if (camera != null) {
            camera.stopShow();
            camera.stopAudio();
        }
    }

    public void pause() {
        TgLogger.infoWithProcess(getLogTag(), "[pause] ");
        // Pending retries are removed first, so a queued retry cannot restart video while paused.
        retryHandler.removeCallbacksAndMessages(null);
        stopReceiveVideo();
        stopReceiveAudio();
    }


    public void enableAudioReceive() {
        TgLogger.infoWithProcess(getLogTag(), "[enableAudioReceive] ");
        shouldReceiveAudio = true;
        startReceiveAudio();
    }

    public void disableAudioReceive() {
        TgLogger.infoWithProcess(getLogTag(), "[enableAudioReceive] ");
        shouldReceiveAudio = false;
        stopReceiveAudio();
    }


    /**
     * Only stores the camera. Nothing starts until an enable method or resume runs.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setRetryMaxNum(int retryMaxNum) {
        this.retryMaxNum = retryMaxNum;
    }

    /**
     * Sets the video mode sent to the camera when live video starts.
     */
    public void setVideoMode(int mode) {
        this.videoMode = mode;
    }
}
