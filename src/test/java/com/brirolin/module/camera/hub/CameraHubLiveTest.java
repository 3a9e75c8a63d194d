package com.brirolin.module.camera.hub;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.RuntimeEnvironment;

import com.brirolin.core.data.structure.Device;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.MjpegVideoDecoder;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnICameraListener;
import com.tg.data.media.VideoDecoder;
import com.tg.data.media.VideoDecoderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.device.DeviceHost;
import stubs.device.StandInDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A PPCS camera made by CameraHub connects to the stand-in device, logs in, starts live view and
 * its first frame goes through the app's MJPEG decoder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraHubLiveTest {
    private DeviceHost host;
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        host = DeviceHost.start(0);
        host.add(new StandInDevice("TGPP-000123-LIVE", "uuid-live-1", "view-pass", false, System.currentTimeMillis()));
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

    @Test
    public void connectsLogsInAndDecodesLiveFrame() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CameraHub hub = CameraHub.getInstance();
        hub.init(context);

        Device device = new Device();
        device.setUuid("uuid-live-1");
        device.setName("Porch");
        device.setP2pId("TGPP-000123-LIVE,TGPP-000123-SPARE");
        device.setPassword("view-pass");
        device.setAttributes("{\"protocol\":\"ppcs\"}");
        camera = hub.createCamera(device);
        assertTrue(camera instanceof Cs2Camera);
        assertEquals("TGPP-000123-LIVE", camera.p2pid);

        CountDownLatch connected = new CountDownLatch(1);
        camera.registerICameraListenerAndConnect(new OnICameraListener() {
            @Override
            public void receiveIOCtrlData(int type, byte[] data) {
            }

            @Override
            public void receiveUpdateConnectStates(int state) {
                if (state == Camera.CONNECTION_STATE_CONNECTED) {
                    connected.countDown();
                }
            }
        });
        assertTrue("login did not succeed", connected.await(15, TimeUnit.SECONDS));

        BlockingQueue<AVFrames> frames = new LinkedBlockingQueue<>();
        camera.registerCameraAVListener(new OnICameraAVListener() {
            @Override
            public void receiveVideoData(AVFrames avFrames) {
                frames.offer(avFrames);
            }

            @Override
            public void receiveSubVideoData(AVFrames avFrames) {
            }

            @Override
            public void receiveAudioData(AVFrames avFrames) {
            }
        });
        camera.startShow();
        AVFrames frame = frames.poll(15, TimeUnit.SECONDS);
        assertNotNull("no live frame", frame);
        assertEquals(AVFrames.MEDIA_CODEC_VIDEO_MJPEG, frame.getMediaCodec());

        VideoDecoder decoder = VideoDecoderFactory.create(frame.getMediaCodec());
        assertTrue(decoder instanceof MjpegVideoDecoder);
        CountDownLatch decoded = new CountDownLatch(1);
        decoder.setFormatChangedListener(decoded::countDown);
        TextureView view = new TextureView(context);
        view.setSurfaceTexture(new SurfaceTexture(0));
        decoder.initMediaSync(view, frame.getMediaCodec());
        decoder.addVideo(frame);
        decoder.addVideo(frames.take());
        assertTrue("frame not decoded", decoded.await(10, TimeUnit.SECONDS));
        assertEquals(640, decoder.getVideoWidth());
        assertEquals(360, decoder.getVideoHeight());
        decoder.stop();
        camera.stopShow();
    }
}
