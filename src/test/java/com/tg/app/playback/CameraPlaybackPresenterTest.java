package com.tg.app.playback;

import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.OnICameraListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.device.DeviceHost;
import stubs.device.StandInDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * SD-card playback as the SD playback page drives it: the presenter asks the stand-in device for
 * a day's records, then plays one from a time; the device's MJPEG frames and position markers come
 * back through the presenter's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPlaybackPresenterTest {
    private DeviceHost host;
    /**
     * Set by connect and released in tearDown; stays null if a test fails before connecting, and
     * tearDown then only closes the host.
     */
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; the address reaches the camera code through the standin.device
        // property.
        host = DeviceHost.start(0);
        System.setProperty("standin.device", host.address());
    }

    @After
    public void tearDown() throws Exception {
        if (camera != null) {
            camera.clearListener();
            camera.disconnect();
        }
        host.close();
    }

    /**
     * Epoch milliseconds for an hour and minute on the fixed test day in the default time zone.
     * clear() zeroes the milliseconds field, which getInstance fills from the current time and
     * set() does not touch.
     */
    private static long at(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2024, Calendar.MAY, 17, hour, minute, 0);
        return cal.getTimeInMillis();
    }

    /** Logs in to the stand-in camera added to the host. */
    private void connect() throws InterruptedException {
        // Connection states arrive on the camera's own thread, so they are handed over through a
        // blocking queue.
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        camera = new Cs2Camera("uuid-play-1", "TGPP-000789-PLAY", "Porch", "play-pass");
        camera.registerICameraListenerAndConnect(new OnICameraListener() {
            @Override
            public void receiveIOCtrlData(int type, byte[] data) {
            }

            @Override
            public void receiveUpdateConnectStates(int state) {
                states.offer(state);
            }
        });
        Integer state;
        // Waits up to 15 s for each state and skips those before connected. A 15 s silence yields
        // null and fails with "no login".
        do {
            state = states.poll(15, TimeUnit.SECONDS);
            assertNotNull("no login", state);
        } while (state != Camera.CONNECTION_STATE_CONNECTED);
    }

    /** The presenter, wired as the SD playback page wires it, its listener's calls put in the queues. */
    private CameraPlaybackPresenter presenter(BlockingQueue<Boolean> loading, BlockingQueue<AVFrames> frames,
                                              BlockingQueue<Long> positions) {
        CameraPlaybackPresenter presenter = new CameraPlaybackPresenter(RuntimeEnvironment.getApplication(), camera);
        presenter.setListener(new PlaybackListener() {
            @Override
            public void onPositionChanged(long position) {
                positions.offer(position);
            }

            @Override
            public void onPlayFailed(long seconds, int errorCount) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                loading.offer(isLoading);
            }

            @Override
            public void onVideoFrame(AVFrames avFrames) {
                frames.offer(avFrames);
            }

            @Override
            public void onAudioFrame(AVFrames avFrames) {
            }
        });
        // What the SD playback page wires: device answers to the presenter, stream frames too.
        camera.registerICameraListener(presenter);
        // Both registrations are needed: list answers come back as device replies, and frames
        // through the AV listener.
        camera.registerCameraAVListener(presenter);
        return presenter;
    }

    @Test
    public void playsARecordOfTheDayFromTheChosenTime() throws Exception {
        StandInDevice device = host.add(new StandInDevice("TGPP-000789-PLAY", "uuid-play-1", "play-pass", false, System.currentTimeMillis()));
        // Durations are in seconds: a 20 s body clip from 09:00:00 to 09:00:20 and a 60 s motion
        // clip from 10:15:00 to 10:16:00.
        device.recordEvent(at(9, 0), 20, StandInDevice.RECORD_BODY);
        device.recordEvent(at(10, 15), 60, StandInDevice.RECORD_MOTION);
        connect();

        BlockingQueue<Boolean> loading = new LinkedBlockingQueue<>();
        BlockingQueue<AVFrames> frames = new LinkedBlockingQueue<>();
        BlockingQueue<Long> positions = new LinkedBlockingQueue<>();
        CameraPlaybackPresenter presenter = presenter(loading, frames, positions);

        presenter.requestRecordList("2024-05-17");
        // The first loading update must be false within 10 s; a true, or a timeout that returns
        // null, fails here.
        assertEquals(Boolean.FALSE, loading.poll(10, TimeUnit.SECONDS));
        // hasRecordAt takes seconds since midnight: 10*3600+15*60+30 = 36930 is 10:15:30, inside
        // the motion clip, while 9*3600+30*60 = 34200 is 09:30, after the 20 s clip ended.
        assertTrue(presenter.hasRecordAt(10 * 3600 + 15 * 60 + 30));
        assertFalse(presenter.hasRecordAt(9 * 3600 + 30 * 60));

        // 10:15:20, twenty seconds into the motion clip.
        long from = at(10, 15) + 20_000;
        presenter.startPlayback(from);
        AVFrames frame = frames.poll(10, TimeUnit.SECONDS);
        assertNotNull("no playback frame", frame);
        byte[] jpeg = frame.getData();
        // FF D8 is the JPEG start-of-image marker, so the frame carries a whole JPEG image from
        // its first byte.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Long position = positions.poll(10, TimeUnit.SECONDS);
        assertNotNull("no position", position);
        // Positions come in seconds: the first must lie between 10:15:20 and just before 10:16:00,
        // so it tracks the requested start and not the clip's start.
        assertTrue(position >= from / 1000 && position < at(10, 16) / 1000);
    }

    @Test
    public void recordFromTheEveningBeforeTheFirstOfAMonthStartsAtMidnight() throws Exception {
        StandInDevice device = host.add(new StandInDevice("TGPP-000789-PLAY", "uuid-play-1", "play-pass", false, System.currentTimeMillis()));
        Calendar evening = Calendar.getInstance();
        evening.clear();
        evening.set(2024, Calendar.APRIL, 30, 23, 50, 0);
        // 1200 s makes the clip run from 23:50 to 00:10 of the next day, across a month boundary.
        device.recordEvent(evening.getTimeInMillis(), 1200, StandInDevice.RECORD_MOTION);
        connect();
        BlockingQueue<Boolean> loading = new LinkedBlockingQueue<>();
        CameraPlaybackPresenter presenter = presenter(loading, new LinkedBlockingQueue<>(), new LinkedBlockingQueue<>());

        // the 1st of May: the clip of 30 April 23:50 keeps its ten minutes after midnight
        presenter.requestRecordList("2024-05-01");
        assertEquals(Boolean.FALSE, loading.poll(10, TimeUnit.SECONDS));
        // 5*60 = 300 is 00:05, covered by the clip's tail. 23*3600+55*60 = 85800 is 23:55 of the
        // requested day, which has no clip of its own, so only the part after midnight may count.
        assertTrue(presenter.hasRecordAt(5 * 60));
        assertFalse(presenter.hasRecordAt(23 * 3600 + 55 * 60));
    }
}
