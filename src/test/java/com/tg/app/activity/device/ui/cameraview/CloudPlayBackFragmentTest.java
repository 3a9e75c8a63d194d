package com.tg.app.activity.device.ui.cameraview;

import static com.tg.app.activity.device.CameraViewActivityTest.framesAdvance;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brirolin.feature.device.query.DeviceQuery;
import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.TextureContent;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.data.bean.DeviceItem;
import com.zaldefen.view.TimeRuleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import api.ApiUrl;
import api.RetrofitClient;
import stubs.device.DeviceHost;
import stubs.device.StandInDevice;
import stubs.server.BoughtService;
import stubs.server.StandInAccount;
import stubs.server.StandInServer;
import tg.http.biz.BizApiProvider;

/**
 * Cloud playback in the live view of a camera with cloud storage: the timeline button opens the
 * cloud playback page, which lists the day's recordings from the server, and choosing a time
 * plays the recording's files from cloud storage: the player draws their frames one after another.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {TextureContent.SurfaceShadow.class, TextureContent.TextureViewShadow.class})
public class CloudPlayBackFragmentTest {
    private StandInServer server;
    private DeviceHost host;
    private Application app;
    private ActivityController<CameraViewActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        host = DeviceHost.start(0);
        System.setProperty("standin.device", host.address());
        app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        AppContextHolder.setApplication(app);
        // Where the app's host settings point it, as the app start reads them.
        PreferenceUtils.putString(app, HostConfig.PREF_HUB_URL, server.url());
        PreferenceUtils.putString(app, HostConfig.PREF_HOST_URL, server.url());
        ApiUrl.host = server.url();
        RetrofitClient.reset();
        BizApiProvider.reset();
        CameraHub.getInstance().init(app);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Camera camera = CameraHub.getInstance().findCamera("CAM0002");
        if (camera != null) {
            camera.disconnect();
        }
        HttpConfigurations.getInstance().setUserToken(null);
        RetrofitClient.reset();
        host.close();
        server.close();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsTheDaysCloudRecording() throws Exception {
        StandInAccount account = StandInAccount.register(server, "cloud@b.example", "secret1");
        HttpConfigurations.getInstance().setUserToken(account.token);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 30);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long start = today.getTimeInMillis();
        StandInDevice device = host.add(new StandInDevice("TGPP-000002-CLOUD", "CAM0002", "pass", false, start));
        account.bindCamera(device, "wifi_camera");
        SimpleDateFormat path = new SimpleDateFormat("yyyy/MM/dd/HH/mm-ss");
        for (long at = start; at < start + 20_000; at += 5000) {
            StandInAccount.call(server, "/stand-in/device/cloud-upload", "{\"uuid\":\"CAM0002\",\"ossid\":\"rec9\",\"path\":\""
                    + path.format(at) + ".data\",\"data\":\"" + Base64.getEncoder().encodeToString(device.cloudFile(at)) + "\"}");
        }

        // cloud storage bought in the shop; the camera as the device list then holds it, from the list's own query
        BoughtService.buy(server, "CAM0002", "storage", 7, null);
        DeviceItem item = DeviceQuery.INSTANCE.queryDeviceByUuid("CAM0002").blockingFirst().content;
        DeviceHelper.openDeviceView(app, item, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        controller = Robolectric.buildActivity(CameraViewActivity.class, intent).setup();
        CameraViewActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        // the live view's texture view has its surface from its first draw, as a window gives it
        await(() -> TextureContent.give(root) && activity.getCamera() != null && activity.getCamera().isConnected());
        assertTrue(TextureContent.give(root));

        View timeline = activity.findViewById(R.id.ll_camera_player_timeline);
        assertTrue(timeline.isShown());
        timeline.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CloudPlayBackFragment playback = (CloudPlayBackFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.camera_view_container);
        assertNotNull(playback);
        await(() -> playback.getPlayer() != null && !playback.getPlayer().getParts().isEmpty());
        assertTrue(playback.getPlayer().hasRecordAt(30 * 60 + 10));

        // The ruler dropped at 00:30:05, as a drag lets go of it: the recording's frames are drawn one after another.
        TimeRuleView ruler = activity.findViewById(R.id.playback_view_trvtime);
        ruler.setCurTimeFrom(TimeRuleView.TIME_SET_FROM_MANUAL);
        ruler.setCurrentTime(30 * 60 + 5, true);
        assertTrue(framesAdvance(root, activity.getPlayerView().findViewById(R.id.camera_player_view)));
        // The player's start of play starts the page's play timer, which moves the ruler on.
        for (int i = 0; i < 100 && ruler.getCurrentTime() <= 30 * 60 + 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(ruler.getCurrentTime() + "", ruler.getCurrentTime() > 30 * 60 + 5);
    }
}
