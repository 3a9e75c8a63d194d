package com.brirolin.module.camera.hub;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.appbase.custom.base.RtcIceServer;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.data.structure.Device;
import com.brirolin.module.camera.relay.Rcclt2Camera;
import com.brirolin.module.camera.webrtc.WebrtcCamera;
import com.tg.app.activity.device.HomeTestBase;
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

import java.util.Collections;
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
 * A camera made by CameraHub for a device of the list connects to the stand-in device, logs in,
 * starts live view and its first frame goes through the app's MJPEG decoder: a PPCS camera over
 * the P2P SDK, a relay one over the relay SDK, a WebRTC one over data channels it signals through
 * the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraHubLiveTest extends HomeTestBase {
    private DeviceHost host;
    /**
     * Kept in a field so tearDown can remove whichever camera the test made.
     */
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        host = DeviceHost.start(0);
        host.add(new StandInDevice("TGPP-000123-LIVE", "uuid-live-1", "view-pass", false, System.currentTimeMillis()));
        // The address is published before any camera is created by a test.
        System.setProperty("standin.device", host.address());
        CameraHub.getInstance().init(app);
    }

    @After
    public void tearDown() throws Exception {
        CameraHub.getInstance().removeCamera(camera);
        host.close();
    }

    @Test
    public void connectsLogsInAndDecodesLiveFrame() throws Exception {
        Device device = listed("uuid-live-1", "ppcs");
        // Two comma-separated P2P ids; the asserts below expect the camera to take the first.
        device.setP2pId("TGPP-000123-LIVE,TGPP-000123-SPARE");
        camera = CameraHub.getInstance().createCamera(device);
        assertTrue(camera instanceof Cs2Camera);
        assertEquals("TGPP-000123-LIVE", camera.p2pid);
        decodesLiveFrame();
    }

    @Test
    public void relayCameraReachesTheDeviceThroughItsRelay() throws Exception {
        Device device = listed("uuid-live-1", "tgrelay");
        // The host's own address serves as the relay.
        device.setRelay(host.address());
        camera = CameraHub.getInstance().createCamera(device);
        assertTrue(camera instanceof Rcclt2Camera);
        decodesLiveFrame();
    }

    @Test
    public void webrtcCameraSignalsThroughTheServer() throws Exception {
        // The home screen sets the signed-in user as the WebRTC caller and, once it has listed the
        // account's devices, binds the socket service that carries the signalling.
        openHome("uuid-porch");
        // Waits until the server shows an open socket for the user id the app stored under
        // pre_user_id.
        await(() -> server.socketOpen(PreferenceUtils.getInt(app, "pre_user_id")));
        // The WebRTC device is added with an empty P2P id.
        host.add(new StandInDevice("", "uuid-web-1", "view-pass", false, System.currentTimeMillis()));
        RtcIceServer stun = new RtcIceServer();
        stun.ip = "127.0.0.1";
        stun.port = "3478";
        stun.user = "";
        stun.pass = "";
        Device device = listed("uuid-web-1", "tgwebrtc");
        device.setIceServers(Collections.singletonList(stun));
        camera = CameraHub.getInstance().createCamera(device);
        assertTrue(camera instanceof WebrtcCamera);
        decodesLiveFrame();
    }

    /** A camera as the device list describes it, speaking the given protocol. */
    private static Device listed(String uuid, String protocol) {
        Device device = new Device();
        device.setUuid(uuid);
        device.setName("Porch");
        device.setPassword("view-pass");
        // The protocol key in the attributes JSON is what the instanceof asserts check
        // createCamera against.
        device.setAttributes("{\"protocol\":\"" + protocol + "\"}");
        return device;
    }

    private void decodesLiveFrame() throws Exception {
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
        // Polls through the base class until the connected state arrives; the latch wait below
        // then confirms it within 15 s.
        await(() -> connected.getCount() == 0);
        assertTrue("login did not succeed", connected.await(15, TimeUnit.SECONDS));

        // Filled from the camera's callbacks; poll waits up to 15 s for the first frame.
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

        // The decoder is chosen by the frame's codec, and must be the MJPEG one.
        VideoDecoder decoder = VideoDecoderFactory.create(frame.getMediaCodec());
        assertTrue(decoder instanceof MjpegVideoDecoder);
        CountDownLatch decoded = new CountDownLatch(1);
        // The latch counts down when the decoder reports a format change.
        decoder.setFormatChangedListener(decoded::countDown);
        TextureView view = new TextureView(app);
        // A SurfaceTexture gives the TextureView a surface for the decoder to render into.
        view.setSurfaceTexture(new SurfaceTexture(0));
        decoder.initMediaSync(view, frame.getMediaCodec());
        decoder.addVideo(frame);
        // A second frame is fed; take blocks with no time limit until one arrives.
        decoder.addVideo(frames.take());
        assertTrue("frame not decoded", decoded.await(10, TimeUnit.SECONDS));
        // The decoder must report 640 by 360 once it has decoded a frame.
        assertEquals(640, decoder.getVideoWidth());
        assertEquals(360, decoder.getVideoHeight());
        decoder.stop();
        camera.stopShow();
    }
}
