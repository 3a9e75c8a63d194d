package com.brirolin.module.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.PreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/**
 * The long connection against the stand-in server: the service connects as the signed-in user,
 * server events come back as the in-app socket-event broadcast (which SocketIoService turns into
 * the device list's broadcasts), and the destroy broadcast closes the connection.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketIoConnectionTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        PreferenceUtils.putString(app, "pre_websocket_url", server.socketUrl());
        // Earlier tests (HomeTestBase's services, DeviceListFragment's launch) leave the
        // process-wide manager holding their own Application (its prefs: no stand-in socket URL)
        // and the launcher's bind in place. Start as a new process does.
        SocketIoManager.getInstance(app).destroy();
        Field instance = SocketIoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SocketIoLauncher.destroyService(app);
    }

    @After
    public void tearDown() {
        SocketIoManager.getInstance(app).destroy();
        server.close();
    }

    private JSONObject call(String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private String signIn(String user) throws Exception {
        return call("/app/user/login", null, "{\"username\":\"" + user + "\",\"pwd\":\"secret1\"}")
                .getJSONObject("data").getString("token");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void serverEventsBecomeAppBroadcastsUntilDestroyed() throws Exception {
        call("/app/user/captcha/send", null, "{\"username\":\"a@b.example\",\"scene\":\"REGISTER\"}");
        call("/app/user/register", null, "{\"username\":\"a@b.example\",\"pwd\":\"secret1\",\"captcha\":\""
                + server.sentCode("a@b.example", "REGISTER") + "\"}");
        String token = signIn("a@b.example");

        List<Intent> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(SocketConstants.ACTION_SOCKET_EVENT));
        // The system's part of binding: the service hands out its binder for the launcher's bind.
        SocketIoConnectionService service = Robolectric.buildService(SocketIoConnectionService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, SocketIoConnectionService.class)
                .putExtra(SocketIoConnectionService.EXTRA_USER_ID, 10001));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketIoConnectionService.class), binder);
        SocketIoLauncher.launchService(app, 10001, 0, "", "");
        await(() -> SocketIoManager.getInstance(app).isConnected());
        assertTrue(SocketIoManager.getInstance(app).isConnected());

        call("/app/device/bind", token, "{\"uuid\":\"CAM0001\",\"device_type\":\"camera\"}");
        await(() -> received.size() >= 1);
        assertEquals("add_device", received.get(0).getStringExtra(SocketConstants.EXTRA_SOCKET_EVENT));
        assertEquals(1, new JSONObject(received.get(0).getStringExtra(SocketConstants.EXTRA_SOCKET_PARAM)).getInt("device_id"));

        signIn("a@b.example"); // the same account signs in elsewhere
        await(() -> received.size() >= 2);
        assertEquals("account_status", received.get(1).getStringExtra(SocketConstants.EXTRA_SOCKET_EVENT));
        assertEquals("remote_login", new JSONObject(received.get(1).getStringExtra(SocketConstants.EXTRA_SOCKET_PARAM)).getString("type"));

        SocketIoLauncher.sendDestroyBroadcast(app);
        await(() -> !SocketIoManager.getInstance(app).isConnected());
        call("/app/device/bind", token, "{\"uuid\":\"CAM0002\",\"device_type\":\"camera\"}");
        long until = System.currentTimeMillis() + 1000;
        await(() -> received.size() > 2 || System.currentTimeMillis() > until);
        assertFalse(SocketIoManager.getInstance(app).isConnected());
        assertEquals(2, received.size());
    }
}
