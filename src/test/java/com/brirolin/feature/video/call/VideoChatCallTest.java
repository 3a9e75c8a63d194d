package com.brirolin.feature.video.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.feature.video.call.chat.VideoChatActivity;
import com.brirolin.feature.video.call.query.VideoChatQueryActivity;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.call.R;
import com.tg.app.TextureContent;
import com.tg.app.activity.device.doorlock.LockBellVideoChatActivity;
import com.tg.app.activity.device.doorlock.VideoChatActivityRegistrar;
import com.tg.app.activity.device.settings.SettingsDeviceRule;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.data.http.entity.PushEventBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import api.ApiUrl;
import api.RetrofitClient;
import app.videocall.VideoChatLauncher;
import stubs.server.StandInAccount;
import stubs.server.StandInServer;

/**
 * A doorbell rings: the launcher opens the query screen, which finds the device on the server and
 * hands over to the call screen; answering takes the call on the server (another phone of the
 * account sees it taken), starts the device's live stream and talks to it; hanging up gives the
 * call back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {TextureContent.SurfaceShadow.class, TextureContent.TextureViewShadow.class})
public class VideoChatCallTest {
    // Device id every test binds to the account and hands to the launcher;
    // liveTimeSeenByOtherPhone also uses it as the key in the server's answer.
    private static final String UUID = "uuid-settings-1";

    // The rule's device is read for played talk samples, which is how the first test sees the
    // phone's voice reach the doorbell.
    @Rule
    public SettingsDeviceRule device = new SettingsDeviceRule();

    private StandInServer server;
    private StandInAccount account;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // the phone plays the ring tone (a 3 s clip)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Port 0 lets the system pick a free port; every URL below is taken from server.url().
        server = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        AppContextHolder.setApplication(app);
        // The host goes both into preferences and into ApiUrl, and the client is reset only after
        // both point at this test's server.
        PreferenceUtils.putString(app, HostConfig.PREF_HOST_URL, server.url());
        ApiUrl.host = server.url();
        RetrofitClient.reset();
        // The account's token becomes the app's user token, so the app's own requests run as this
        // account.
        account = StandInAccount.register(server, "call@b.example", "secret1");
        HttpConfigurations.getInstance().setUserToken(account.token);
    }

    @After
    public void tearDown() {
        // The token is cleared and the client reset before the server closes, so the next test
        // does not start with this test's token or client.
        HttpConfigurations.getInstance().setUserToken(null);
        RetrofitClient.reset();
        server.close();
    }

    /** What the account's other phone reads for this doorbell: -2 while this phone holds the call. */
    private long liveTimeSeenByOtherPhone(String otherToken) throws Exception {
        // The query carries the other phone's token, not the app's; the answer maps device ids to
        // live times, and Number accepts whichever numeric type the value was parsed as.
        Map<?, ?> m = (Map<?, ?>) StandInAccount.call(server, "/app/v1/device/live-time",
                "{\"token\":\"" + otherToken + "\",\"uuid\":\"" + UUID + "\"}");
        return ((Number) m.get(UUID)).longValue();
    }

    // Checks once, then runs up to 500 rounds of idling the main looper and sleeping 20 ms, about
    // 10 s of sleep in all, and fails with the given message if the condition is still false.
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 500 && !ok; i++) {
            // Idling runs tasks that background threads have posted to the main thread, such as
            // HTTP results, so the condition can change between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            ok = done.getAsBoolean();
        }
        assertTrue(what, ok);
    }

    @Test
    public void ringIsAnsweredAndHungUp() throws Exception {
        account.bind(UUID, "doorbell");
        // A second login of the same account gives a separate token, which stands for the
        // account's other phone.
        String otherPhone = (String) ((Map<?, ?>) StandInAccount.call(server, "/app/user/login",
                "{\"username\":\"call@b.example\",\"pwd\":\"secret1\"}")).get("token");
        // Seconds since the epoch, the unit passed both as start_ts and to launch.
        long ringAt = System.currentTimeMillis() / 1000;
        PushEventBean ring = new PushEventBean();
        ring.tag = "doorbell";
        ring.uuid = UUID;
        ring.start_ts = ringAt;
        assertTrue(VideoChatLauncher.INSTANCE.shouldLaunch(ring));
        VideoChatLauncher.INSTANCE.launch(app, UUID, ringAt);

        // Launch opens the query screen first, not the call screen.
        Intent query = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoChatQueryActivity.class.getName(), query.getComponent().getClassName());
        Robolectric.buildActivity(VideoChatQueryActivity.class, query).setup();
        // One-element array, because the lambda cannot assign a local; the await condition stores
        // the intent it finds.
        Intent[] chat = new Intent[1];
        await("the device was not found", () -> (chat[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(VideoChatActivity.class.getName(), chat[0].getComponent().getClassName());

        // the phone's microphone picks up a voice
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Fills the read with 16-bit little-endian samples of a sine with amplitude 8000, writing
        // a sample only where both of its bytes fit in the requested range.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = offsetInBytes; i + 1 < offsetInBytes + sizeInBytes; i += 2) {
                    // Example: at i = 8, sin(1) ≈ 0.841, so v ≈ 6731; the low byte goes to
                    // audioData[i] and v >> 8 to audioData[i + 1].
                    short v = (short) (8000 * Math.sin(i / 8.0));
                    audioData[i] = (byte) v;
                    audioData[i + 1] = (byte) (v >> 8);
                }
                return sizeInBytes;
            }
        });
        // Built only after the permission and the audio source are set, so the screen's recording
        // finds both.
        ActivityController<VideoChatActivity> controller = Robolectric.buildActivity(VideoChatActivity.class, chat[0]).setup();
        VideoChatActivity screen = controller.get();
        // While the call is still ringing, the other phone sees a positive live time.
        assertTrue(liveTimeSeenByOtherPhone(otherPhone) > 0);
        screen.findViewById(R.id.bottom_ringing_layout_answer_btn).performClick();
        // After the answer, the server reports -2 to the other phone; a failed request counts as
        // not yet, so polling goes on.
        await("the call was not taken", () -> {
            try {
                return liveTimeSeenByOtherPhone(otherPhone) == -2;
            } catch (Exception e) {
                return false;
            }
        });
        // Answering makes CameraHub hold a camera for this device, and live video must then start
        // on it.
        assertNotNull(CameraHub.getInstance().findCamera(UUID));
        await("live view did not start", () -> CameraHub.getInstance().findCamera(UUID).isRunningLiveVideo());
        await("the doorbell did not hear the phone", () -> device.device.talkSamplesPlayed() > 0);

        // the call timer counts the seconds of the call
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // idleFor moves the looper clock forward and runs the timer ticks that fall due; the text
        // is read after 3 s and again 2 s later, e.g. "00:03" then "00:05".
        String before = ((TextView) screen.findViewById(R.id.chatting_duration_tv)).getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(seconds(before) + 2, seconds(((TextView) screen.findViewById(R.id.chatting_duration_tv)).getText().toString()));

        // After hangup, the other phone must see a positive live time again, meaning the call is
        // free for it.
        screen.findViewById(R.id.bottom_answered_layout_hangup).performClick();
        await("the call was not given back", () -> {
            try {
                return liveTimeSeenByOtherPhone(otherPhone) > 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    // Reads "mm:ss" with two-digit minutes and the separator at index 2; e.g. "01:07" gives 1 * 60
    // + 7 = 67.
    private static int seconds(String mmss) {
        return Integer.parseInt(mmss.substring(0, 2)) * 60 + Integer.parseInt(mmss.substring(3));
    }

    @Test
    public void declinedRingIsReportedAndTheScreenCloses() throws Exception {
        account.bind(UUID, "doorbell");
        // The server records the ring as an alarm before the call screen opens, so a decline has a
        // ringing call to refer to.
        account.alarm(UUID, "doorbell", System.currentTimeMillis() / 1000); // the doorbell rings on the server
        long ringAt = System.currentTimeMillis() / 1000;
        VideoChatLauncher.INSTANCE.launch(app, UUID, ringAt);
        Robolectric.buildActivity(VideoChatQueryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent[] chat = new Intent[1];
        await("the device was not found", () -> (chat[0] = shadowOf(app).getNextStartedActivity()) != null);
        VideoChatActivity screen = Robolectric.buildActivity(VideoChatActivity.class, chat[0]).setup().get();

        screen.findViewById(R.id.bottom_ringing_layout_hangup_btn).performClick();
        // The server must record the decline for this device under this account's token.
        await("the decline was not reported", () -> server.callDeclined(UUID, account.token));
        await("the screen did not close", screen::isFinishing);
    }

    @Test
    public void ringPushedLateStillRings() throws Exception {
        account.bind(UUID, "doorbell");
        // The ring time lies 27 s in the past; the screen must still be ringing after a further 5
        // s of looper time.
        long ringAt = System.currentTimeMillis() / 1000 - 27; // the push came 27 s after the ring
        VideoChatLauncher.INSTANCE.launch(app, UUID, ringAt);
        Robolectric.buildActivity(VideoChatQueryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent[] chat = new Intent[1];
        await("the device was not found", () -> (chat[0] = shadowOf(app).getNextStartedActivity()) != null);
        VideoChatActivity screen = Robolectric.buildActivity(VideoChatActivity.class, chat[0]).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.bottom_ringing_layout_answer_btn).isShown());
    }

    @Test
    public void launchWithRingingSkippedDoesNotRing() throws Exception {
        account.bind(UUID, "doorbell");
        // Skip flag true; only the query screen is built, and its ringing layout must not be
        // shown.
        VideoChatLauncher.INSTANCE.launchWithSkipRinging(app, UUID, System.currentTimeMillis() / 1000, true);
        VideoChatQueryActivity query = Robolectric.buildActivity(VideoChatQueryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertFalse(query.findViewById(R.id.bottom_ringing_layout).isShown());
    }

    @Test
    public void lockBellRingOpensTheLockBellCallScreen() throws Exception {
        account.bind(UUID, "lockbell");
        // Registration comes before launch, as in the app's start; the query screen's choice of
        // LockBellVideoChatActivity is checked below.
        VideoChatActivityRegistrar.INSTANCE.register(); // as the app's start does
        long ringAt = System.currentTimeMillis() / 1000;
        VideoChatLauncher.INSTANCE.launch(app, UUID, ringAt);
        Robolectric.buildActivity(VideoChatQueryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent[] chat = new Intent[1];
        await("the device was not found", () -> (chat[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LockBellVideoChatActivity.class.getName(), chat[0].getComponent().getClassName());
        LockBellVideoChatActivity screen = Robolectric.buildActivity(LockBellVideoChatActivity.class, chat[0]).setup().get();
        assertTrue(screen.findViewById(R.id.bottom_ringing_layout_answer_btn).isShown());
    }
}
