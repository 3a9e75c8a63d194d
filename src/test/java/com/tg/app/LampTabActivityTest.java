/*
 * Drives the lamp screen against a local StandInServer. The first test registers an account, binds
 * a lamp, and uploads four encrypted clip files that form three study sessions. It then buys the
 * study service and opens LampTabActivity with the lamp as DeviceQuery returns it. It checks the
 * session list, the player's progress range, each session's decoded picture width and the stats
 * tab's page URL for this device id. The second test checks that a file picked through the stats
 * page's file chooser reaches the page. Runs with native graphics, a fixed 360x800 dp screen and
 * the TextureContent shadows so that frames can be drawn.
 */
package com.tg.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.feature.device.query.DeviceQuery;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.data.bean.DeviceItem;
import com.tg.lamp.view.LampPlayerProgressView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import api.ApiUrl;
import api.RetrofitClient;
import stubs.server.BoughtService;
import stubs.server.StandInAccount;
import stubs.device.StandInDevice;
import stubs.server.StandInServer;

/** The lamp screen: its video tab lists the day's study sessions from the server, its stats tab opens the study overview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp", shadows = {TextureContent.SurfaceShadow.class, TextureContent.TextureViewShadow.class})
public class LampTabActivityTest {
    // A new server per test, started in setUp and closed in tearDown.
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), HostConfig.PREF_HOST_URL, server.url()); // as the hub's answer stores it, which the app's init reads
        // Set directly as well, for code that reads ApiUrl rather than the preference.
        ApiUrl.host = server.url();
        RetrofitClient.reset();
    }

    @After
    public void tearDown() {
        // The token is process-wide, so it is cleared before the next test.
        HttpConfigurations.getInstance().setUserToken(null);
        RetrofitClient.reset();
        server.close();
    }

    @Test
    public void videoEventsAndStatsTabs() throws Exception {
        // The token is set before binding and querying, so the app-side calls act as this account.
        StandInAccount account = StandInAccount.register(server, "lamp@b.example", "secret1");
        HttpConfigurations.getInstance().setUserToken(account.token);
        long id = account.bind("LAMP0001", "LampCamWifi");
        // three study sessions recorded today, 10:00:00-10:00:10, 11:00:00-11:00:05 and 12:00:00-12:00:05, uploaded as the
        // lamp does (its frames encrypted with its key) to its storage: Aliyun OSS, S3 and Tencent COS
        StandInDevice camera = new StandInDevice("TGPP-000789-LAMP", "LAMP0001", "view-pass", false, System.currentTimeMillis());
        // Builds each file's path from its start time, for example 10:00:05 today gives
        // yyyy/MM/dd/10/00-05 followed by .data.
        SimpleDateFormat path = new SimpleDateFormat("yyyy/MM/dd/HH/mm-ss");
        // Today at 10:00:00.000 local time, which is the start of the first file.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long ten = day.getTimeInMillis();
        // Session s1 is two files 5 s apart, giving its 10 s span, while s2 and s3 are one file
        // each at 11:00 and 12:00. Each file's bytes come from camera.cloudFile, encrypted with
        // the key the server holds for this lamp.
        for (Object[] f : new Object[][]{{"s1", ten, "aliyun"}, {"s1", ten + 5000, "aliyun"}, {"s2", ten + 3_600_000, "ctyun"}, {"s3", ten + 7_200_000, "tencent"}}) {
            long at = (Long) f[1];
            // The file bytes are Base64-encoded because they travel inside a JSON string.
            StandInAccount.call(server, "/stand-in/device/cloud-upload", "{\"uuid\":\"LAMP0001\",\"ossid\":\"" + f[0] + "\",\"provider\":\"" + f[2]
                    + "\",\"path\":\"" + path.format(new Date(at)) + ".data\",\"data\":\"" + Base64.getEncoder().encodeToString(camera.cloudFile(at, server.desKey("LAMP0001"))) + "\"}");
        }

        // the study service bought in the shop, so the first session plays
        BoughtService.buy(server, "LAMP0001", "ai", 7, "");
        // the lamp as the device list holds it, from the list's own query
        DeviceItem lamp = DeviceQuery.INSTANCE.queryDeviceByUuid("LAMP0001").blockingFirst().content;
        // The lamp item goes to the screen under ext_device_info, as it would when opened from the
        // device list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LampTabActivity.class).putExtra("ext_device_info", lamp);
        LampTabActivity activity = Robolectric.buildActivity(LampTabActivity.class, intent).setup().get();

        ViewPager pages = activity.findViewById(R.id.vp_main);
        // Two pages, the video tab and the stats tab.
        assertEquals(2, pages.getAdapter().getCount());
        RecyclerView events = activity.findViewById(R.id.lamp_message_recycler_view);
        // Three entries rather than four, because s1's two files form one session.
        await(() -> events.getAdapter() != null && events.getAdapter().getItemCount() == 3);
        assertEquals(3, events.getAdapter().getItemCount());
        // the first session is loaded into the player: 10:00:00 to 10:00:10, from 5 s before
        LampPlayerProgressView progress = activity.findViewById(R.id.lamp_player_progress);
        // 15000 ms is the session's 10 s plus the 5 s lead-in before it.
        assertEquals(15000, progress.getMaxProgress());
        ACCameraPlayerView player = activity.findViewById(R.id.camera_view_player);
        // each session tapped plays from its storage: its frames move the bar past the 5 s before it
        for (int i = 0; i < 3; i++) {
            // Taps each session in list order, and each tap must load that session into the same
            // player.
            events.findViewHolderForAdapterPosition(i).itemView.performClick();
            // The wait ends only once frames are drawn, the bar has moved past the 5000 ms lead-in
            // and the decoded video is 640 wide.
            await(() -> TextureContent.give(player) && progress.getProgress() >= 5000 && player.getMediaSync().getVideoWidth() == 640);
            // The message names the session and its progress, which locates a failure.
            assertTrue("session " + i + " at " + progress.getProgress(), progress.getProgress() >= 5000 && progress.getProgress() <= progress.getMaxProgress());
            assertEquals(640, player.getMediaSync().getVideoWidth()); // its pictures decrypted with the lamp's key
        }

        // tb_message switches the pager to page 1, the stats page.
        activity.findViewById(R.id.tb_message).performClick();
        assertEquals(1, pages.getCurrentItem());
        WebView web = activity.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The stats page must be the study-overview page for this device's id.
        assertTrue(url, url.contains("/webview/devices/desk-lamp-with-camera/study-overview") && url.contains("device_id=" + id));
    }

    /** The file the stats page asks for reaches the page once picked. */
    @Test
    public void aPickedFileReachesTheStatsPage() throws Exception {
        // The same account and lamp setup as the first test, without uploads, since only the stats
        // page is used.
        StandInAccount account = StandInAccount.register(server, "lamp@b.example", "secret1");
        HttpConfigurations.getInstance().setUserToken(account.token);
        account.bind("LAMP0001", "LampCamWifi");
        DeviceItem lamp = DeviceQuery.INSTANCE.queryDeviceByUuid("LAMP0001").blockingFirst().content;
        LampTabActivity activity = Robolectric.buildActivity(LampTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LampTabActivity.class).putExtra("ext_device_info", lamp)).setup().get();
        activity.findViewById(R.id.tb_message).performClick();
        WebView web = activity.findViewById(R.id.webview);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        Uri[][] got = new Uri[1][];

        // Acts as the page asking for a file: the callback stores the chosen URIs, and no chooser
        // parameters are passed.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> got[0] = uris, null);
        // Answers the picker activity the screen started with RESULT_OK and the picked URI.
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);
    }

    // Up to 300 rounds, about 6 s, then one final idle so that work posted during the last check
    // runs before the assertions.
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
