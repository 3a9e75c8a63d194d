package com.tg.app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.app.camera.Cs2Camera;
import com.tg.data.http.entity.AVFrames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import api.ApiUrl;
import api.RetrofitClient;
import stubs.device.StandInDevice;
import stubs.server.StandInAccount;
import stubs.server.StandInServer;
import tg.http.biz.BizApiProvider;

/**
 * Cloud playback as the cloud playback page drives it: the presenter lists the day's recordings
 * from the server, then plays from a time; the recording's files come from cloud storage and
 * their MJPEG frames reach the presenter's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPlaybackPresenterTest {
    /**
     * 10:00:00 on the test day in the default time zone, as are the upload paths and the
     * presenter's time zone, so seconds-of-day checks line up; the device clock starts here too.
     */
    private static final long START = new GregorianCalendar(2026, 11, 16, 10, 0, 0).getTimeInMillis();

    private StandInServer server;
    private CloudPlaybackPresenter presenter;
    private long deviceId;
    private final StandInDevice device = new StandInDevice("TGPP-000001-CLOUD", "CAM0001", "pass", false, START);
    private final BlockingQueue<Boolean> loading = new LinkedBlockingQueue<>();
    private final BlockingQueue<AVFrames> frames = new LinkedBlockingQueue<>();
    private final BlockingQueue<Integer> failures = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        ApiUrl.host = server.url();
        RetrofitClient.reset();
        BizApiProvider.reset();
        StandInAccount account = StandInAccount.register(server, "cloud@b.example", "secret1");
        deviceId = account.bind("CAM0001", "camera");
        HttpConfigurations.getInstance().setUserToken(account.token);
    }

    @After
    public void tearDown() {
        if (presenter != null) {
            presenter.reset();
        }
        HttpConfigurations.getInstance().setUserToken(null);
        RetrofitClient.reset();
        server.close();
    }

    /** The camera uploads seconds of recording from start, in its 5-second files. */
    private void upload(String ossId, long start, int seconds, String tag) throws Exception {
        // The path holds the file's local start time, so a file at 10:00:05 ends in
        // .../10/00-05.data after the date folders.
        SimpleDateFormat path = new SimpleDateFormat("yyyy/MM/dd/HH/mm-ss");
        // One upload every 5 s: 15 seconds from START posts files for 10:00:00, 10:00:05 and
        // 10:00:10. Each payload is the device's file for that moment, Base64-encoded into the
        // JSON body.
        for (long at = start; at < start + seconds * 1000L; at += 5000) {
            StandInAccount.call(server, "/stand-in/device/cloud-upload", "{\"uuid\":\"" + device.uid + "\",\"ossid\":\"" + ossId
                    + "\",\"path\":\"" + path.format(at) + ".data\",\"tag\":\"" + tag + "\",\"data\":\""
                    + Base64.getEncoder().encodeToString(device.cloudFile(at)) + "\"}");
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 s. It returns
        // silently on timeout, so callers assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The page's presenter for a camera whose cloud recordings the server lists, with the day's list loaded. */
    private void openPlayback() throws Exception {
        Cs2Camera camera = new Cs2Camera("CAM0001", "TGPP-000001-CLOUD", "Porch", "pass");
        // The bound id from setUp, so the presenter's list request names the device the server
        // knows.
        camera.deviceId = deviceId;
        presenter = new CloudPlaybackPresenter(RuntimeEnvironment.getApplication(), camera);
        presenter.setListener(new PlaybackListener() {
            @Override public void onPositionChanged(long position) { }
            @Override public void onPlayFailed(long seconds, int errorCount) { failures.offer(errorCount); }
            @Override public void onLoadingChanged(boolean isLoading) { loading.offer(isLoading); }
            @Override public void onVideoFrame(AVFrames avFrames) { frames.offer(avFrames); }
            @Override public void onAudioFrame(AVFrames avFrames) { }
        });
        presenter.setTimeZone(TimeZone.getDefault());
        presenter.requestRecordList("2026-12-16");
        // Waits until the first loading update arrives and requires it to be false, meaning the
        // list finished.
        await(() -> !loading.isEmpty());
        assertEquals(Boolean.FALSE, loading.poll());
    }

    @Test
    public void listsTheDaysRecordingsAndPlaysOneFromCloudStorage() throws Exception {
        // rec1 covers 10:00:00 to 10:00:15 with no tag; rec2 covers 11:00:00 to 11:00:10 tagged
        // body.
        upload("rec1", START, 15, "");
        upload("rec2", START + 3600_000L, 10, "body");

        openPlayback();
        // Only the tagged recording is returned as an event, yet both count as records below.
        assertEquals(1, presenter.getEvents().size());
        assertEquals("body", presenter.getEvents().get(0).getTag());
        // 10*3600+10 = 36010 is 10:00:10 in rec1, 11*3600+5 = 39605 is 11:00:05 in rec2, and 10:30
        // lies between them.
        assertTrue(presenter.hasRecordAt(10 * 3600 + 10));
        assertTrue(presenter.hasRecordAt(11 * 3600 + 5));
        assertFalse(presenter.hasRecordAt(10 * 3600 + 30 * 60));

        // Five seconds in, at rec1's second file.
        presenter.startPlayback(START + 5000);
        await(() -> !frames.isEmpty());
        AVFrames frame = frames.poll();
        assertNotNull("no cloud frame", frame);
        assertEquals(12, frame.getMediaCodec());
        // FF D8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, frame.getData()[0]);
        assertEquals((byte) 0xD8, frame.getData()[1]);
        assertEquals(5000, frame.getTimestamp()); // ms of the camera's clock, which began at START
    }

    /**
     * A file of a listed recording that storage lacks fails its play, and each failure counts:
     * the page tells of a lost file from the third.
     */
    @Test
    public void countsEachFailedCloudFile() throws Exception {
        // Both uploads use ossid rec1, so rec1 is listed with files at 10:00:00 and 10:00:10.
        upload("rec1", START, 5, "");
        upload("rec1", START + 10_000, 5, ""); // the file of 10:00:05 never arrived

        openPlayback();
        assertTrue(presenter.hasRecordAt(10 * 3600 + 5));
        // Each attempt starts at the missing file, and the reported count must climb 1, 2, 3, so
        // the presenter keeps it between startPlayback calls.
        for (int count = 1; count <= 3; count++) {
            presenter.startPlayback(START + 5000);
            await(() -> !failures.isEmpty());
            assertEquals(Integer.valueOf(count), failures.poll());
        }
        // No attempt may deliver a frame.
        assertTrue(frames.isEmpty());
    }
}
