package com.brirolin.core.media.source.impl.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.core.device.facade.DeviceFacade;
import com.brirolin.core.device.facade.Status;
import com.brirolin.core.media.source.MediaFrame;
import com.tg.app.activity.device.settings.SettingsDeviceRule;
import com.tg.appcommon.android.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import api.ApiUrl;
import api.RetrofitClient;
import stubs.server.StandInAccount;
import stubs.server.StandInServer;

/**
 * The Kotlin live source: asked for video, its device facade looks the device up on the server,
 * takes the hub's camera for it and starts live view; the stand-in camera's frames reach the
 * source's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveMediaSourceTest {
    @Rule
    public SettingsDeviceRule device = new SettingsDeviceRule();

    private StandInServer server;
    private long deviceId;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        AppContextHolder.setApplication(app);
        PreferenceUtils.putString(app, HostConfig.PREF_HOST_URL, server.url());
        ApiUrl.host = server.url();
        RetrofitClient.reset();
        StandInAccount account = StandInAccount.register(server, "live@b.example", "secret1");
        HttpConfigurations.getInstance().setUserToken(account.token);
        deviceId = account.bind("uuid-settings-1", "camera");
    }

    @After
    public void tearDown() {
        HttpConfigurations.getInstance().setUserToken(null);
        RetrofitClient.reset();
        server.close();
    }

    @Test
    public void videoFromTheDeviceReachesTheSource() throws Exception {
        DeviceFacade facade = new DeviceFacade(String.valueOf(deviceId));
        LiveMediaSource source = new LiveMediaSource(facade);
        List<MediaFrame> frames = new CopyOnWriteArrayList<>();
        source.addListener(frames::add);

        source.setStopping(true); // video wanted
        for (int i = 0; i < 500 && frames.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(String.valueOf(facade.getStatus()), facade.getStatus() == Status.SUCCESS);
        assertTrue("frames: " + frames.size(), frames.size() >= 3);
        assertTrue(frames.get(0).getData().getData().length > 0);
    }
}
