package playsession;

import com.tg.app.camera.CameraStatsReporter;

/**
 * One playback (SD card or cloud) from its start: the play statistics start afresh with it.
 */
public class PlaybackSession {

    public static void begin() {
        CameraStatsReporter.resetPlayStats();
    }
}
