/*
 * Callback that CameraPlaybackControl calls with each playback position the device reports, in
 * seconds.
 */
package camera.control;

@Deprecated
public interface PlaybackListener {
    void onPlaybackNext(long time);
}
