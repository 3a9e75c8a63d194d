package audio;

import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.media.AudioRecorder;

/**
 * Talk-back to one camera: start asks the camera to open its speaker and records the microphone
 * with the shared AudioRecorder, sending each buffer to the camera; stop ends both. A refusal of
 * the speak command by the device stops the recording.
 */
public class TalkbackRecorder {
    private static final String TAG = "TalkbackRecorder";
    private static final int IOTYPE_ERROR_RESP = 1;
    private static final int CMD_START_SPEAKING = 818;

    private final boolean talkback;
    private final Camera camera;
    private final AudioRecorder recorder = AudioRecorder.getInstance();

    private TalkbackRecorder(boolean talkback, Camera camera) {
        this.talkback = talkback;
        this.camera = camera;
    }

    public static TalkbackRecorder create(boolean talkback, Camera camera) {
        return new TalkbackRecorder(talkback, camera);
    }

    public void start() {
        TgLogger.infoWithProcess(TAG, "[start] status = " + recorder.getStatus());
        camera.startSpeaking();
        if (recorder.getStatus() == AudioRecorder.Status.STATUS_NO_READY) {
            recorder.createDefaultAudio(talkback);
        }
        recorder.startRecord(camera::sendAudioData);
    }

    public void stop() {
        TgLogger.infoWithProcess(TAG, "[stop] status = " + recorder.getStatus());
        recorder.pauseRecord();
        camera.stopSpeaking();
    }

    public void handleIOCtrl(int type, byte[] data) {
        if (type != IOTYPE_ERROR_RESP || data == null || data.length < 8) {
            return;
        }
        AVIOCTRLDEFs.ErrorResp resp = new AVIOCTRLDEFs.ErrorResp(data);
        if (resp.cmd == CMD_START_SPEAKING && resp.err == AVIOCTRLDEFs.ErrorResp.CODE_7) {
            TgLogger.infoWithProcess(TAG, "[handleIOCtrl] speaking refused by the device");
            recorder.pauseRecord();
        }
    }
}
