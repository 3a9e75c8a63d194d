package com.brirolin.core.media.source.impl.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirolin.core.device.facade.DeviceFacade;
import com.brirolin.core.device.facade.Status;
import com.brirolin.core.media.source.MediaFrame;
import com.tg.app.activity.device.settings.SettingsDeviceRule;
import com.tg.login.LoginTestBase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Kotlin live source: asked for video, its device facade looks the device up on the server,
 * takes the hub's camera for it and starts live view; the stand-in camera's frames reach the
 * source's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveMediaSourceTest extends LoginTestBase {
    @Rule
    public SettingsDeviceRule device = new SettingsDeviceRule();

    private long deviceId;

    @Before
    public void setUp() throws Exception {
        deviceId = signedIn("live@b.example", "secret1").bind("uuid-settings-1", "camera");
    }

    @Test
    public void videoFromTheDeviceReachesTheSource() throws Exception {
        DeviceFacade facade = new DeviceFacade(String.valueOf(deviceId));
        LiveMediaSource source = new LiveMediaSource(facade);
        List<MediaFrame> frames = new CopyOnWriteArrayList<>();
        source.addListener(frames::add);

        source.setVideoEnabled(true); // video wanted
        for (int i = 0; i < 500 && frames.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(String.valueOf(facade.getStatus()), facade.getStatus() == Status.SUCCESS);
        assertTrue("frames: " + frames.size(), frames.size() >= 3);
        assertTrue(frames.get(0).getData().getData().length > 0);
    }
}
