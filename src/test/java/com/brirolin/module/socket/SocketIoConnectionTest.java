/*
 * Exercises the app's long socket connection against the server from HomeTestBase. The first two
 * tests drive the connection service directly: they register its binder so that SocketIoLauncher's
 * bind reaches it, then trigger server events through REST calls and read the ACTION_SOCKET_EVENT
 * broadcasts. They then send the destroy broadcast and check that neither a later event nor a
 * network change reopens the connection. The last two open the home screen, create the
 * socket-event service it started, and check that the device list and the logout notice react to
 * events. setUp and tearDown reset process-wide singletons by reflection so each test starts as a
 * new process would.
 */
package com.brirolin.module.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.IBinder;
import android.widget.TextView;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.module.camera.webrtc.RtcProcessClient;
import com.tg.app.R;
import com.tg.app.activity.device.HomeTestBase;
import com.tg.app.socket.SocketIoService;
import com.tg.appcommon.helper.LogoutManager;
import com.tg.login.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInAccount;

/**
 * The long connection against the stand-in server: the service connects as the signed-in user,
 * server events come back as the in-app socket-event broadcast (which SocketIoService turns into
 * the device list's broadcasts), and the destroy broadcast closes the connection. On the home
 * screen the events update the device list and a log-in elsewhere ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketIoConnectionTest extends HomeTestBase {
    /**
     * Set only by openHomeWithSocket, so tearDown destroys it only in the tests that opened the
     * home screen.
     */
    private ServiceController<SocketIoService> socketEvents;

    @Before
    public void setUp() throws Exception {
        AppContext.setApplication(app);
        // Written before the manager is recreated below, so the new instance reads this socket
        // address.
        PreferenceUtils.putString(app, "pre_websocket_url", server.socketUrl());
        // Earlier tests (HomeTestBase's services, DeviceListFragment's launch) leave the
        // process-wide manager holding their own Application (its prefs: no stand-in socket URL)
        // and the launcher's bind in place. Start as a new process does.
        SocketIoManager.getInstance(app).destroy();
        // After the old instance is destroyed, the private static field is cleared so that the
        // next getInstance(app) builds a manager on this test's Application.
        Field instance = SocketIoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field bound = RtcProcessClient.class.getDeclaredField("serviceConnection");
        bound.setAccessible(true);
        bound.set(RtcProcessClient.getInstance(), null);
    }

    @After
    public void tearDown() throws Exception {
        // Destroys the socket-event service only where one was created.
        if (socketEvents != null) socketEvents.destroy();
        // The manager is process-wide, so its connection is closed here rather than left open for
        // the next test.
        SocketIoManager.getInstance(app).destroy();
        // The signed-out home keeps polling with no token; each refusal asks the process-wide
        // LogoutManager again, whose dialog would then stand in for the next test's own.
        Field dialog = LogoutManager.class.getDeclaredField("dialog");
        dialog.setAccessible(true);
        dialog.set(LogoutManager.getInstance(), null);
    }

    /**
     * Takes the token as an Authorization header, while the two-argument calls used further down
     * carry the token inside the JSON body.
     */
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

    /**
     * Each call is a new login with the fixed password, and the second login of the same account
     * is what produces the remote_login event below.
     */
    private String signIn(String user) throws Exception {
        return call("/app/user/login", null, "{\"username\":\"" + user + "\",\"pwd\":\"secret1\"}")
                .getJSONObject("data").getString("token");
    }


    @Test
    public void serverEventsBecomeAppBroadcastsUntilDestroyed() throws Exception {
        // The account is made with the same captcha, register and login order as in the other
        // server tests.
        call("/app/user/captcha/send", null, "{\"username\":\"a@b.example\",\"scene\":\"REGISTER\"}");
        call("/app/user/register", null, "{\"username\":\"a@b.example\",\"pwd\":\"secret1\",\"captcha\":\""
                + server.sentCode("a@b.example", "REGISTER") + "\"}");
        String token = signIn("a@b.example");

        List<Intent> received = new ArrayList<>();
        // Collects every socket-event broadcast in arrival order, which the index 0 and 1 checks
        // below rely on.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(SocketConstants.ACTION_SOCKET_EVENT));
        // The system's part of binding: the service hands out its binder for the launcher's bind.
        SocketIoConnectionService service = Robolectric.buildService(SocketIoConnectionService.class).create().get();
        // onBind is called by hand with user id 10001, the same id later given to launchService.
        // The binder it returns is handed to Robolectric so that a bindService for this component
        // receives it.
        IBinder binder = service.onBind(new Intent(app, SocketIoConnectionService.class)
                .putExtra(SocketIoConnectionService.EXTRA_USER_ID, 10001));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketIoConnectionService.class), binder);
        SocketIoLauncher.launchService(app, 10001, 0, "", "");
        await(() -> SocketIoManager.getInstance(app).isConnected());
        assertTrue(SocketIoManager.getInstance(app).isConnected());

        // Binding over REST with the user's token makes the server push add_device, whose param
        // arrives as a JSON string.
        call("/app/device/bind", token, "{\"uuid\":\"CAM0001\",\"device_type\":\"camera\"}");
        await(() -> received.size() >= 1);
        assertEquals("add_device", received.get(0).getStringExtra(SocketConstants.EXTRA_SOCKET_EVENT));
        assertEquals(1, new JSONObject(received.get(0).getStringExtra(SocketConstants.EXTRA_SOCKET_PARAM)).getInt("device_id"));

        signIn("a@b.example"); // the same account signs in elsewhere
        await(() -> received.size() >= 2);
        assertEquals("account_status", received.get(1).getStringExtra(SocketConstants.EXTRA_SOCKET_EVENT));
        assertEquals("remote_login", new JSONObject(received.get(1).getStringExtra(SocketConstants.EXTRA_SOCKET_PARAM)).getString("type"));

        // Closes the connection, and everything after it checks that the connection stays closed.
        SocketIoLauncher.sendDestroyBroadcast(app);
        await(() -> !SocketIoManager.getInstance(app).isConnected());
        // A second bind after the destroy must produce no third broadcast.
        call("/app/device/bind", token, "{\"uuid\":\"CAM0002\",\"device_type\":\"camera\"}");
        // A deadline of 1 s makes the wait end even though nothing is expected to arrive; without
        // it await would run its full timeout.
        long until = System.currentTimeMillis() + 1000;
        await(() -> received.size() > 2 || System.currentTimeMillis() > until);
        assertFalse(SocketIoManager.getInstance(app).isConnected());
        assertEquals(2, received.size());
    }

    @Test
    public void aNetworkChangeAfterTheDestroyLeavesTheConnectionClosed() throws Exception {
        // The same binder setup as the first test, with no account and no receiver, since only the
        // server's view of the socket is checked.
        SocketIoConnectionService service = Robolectric.buildService(SocketIoConnectionService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, SocketIoConnectionService.class)
                .putExtra(SocketIoConnectionService.EXTRA_USER_ID, 10001));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketIoConnectionService.class), binder);
        SocketIoLauncher.launchService(app, 10001, 0, "", "");
        await(() -> server.socketOpen(10001));
        SocketIoLauncher.sendDestroyBroadcast(app);
        // Confirms that the server sees the socket closed before the network change, so the final
        // check cannot pass on the old socket.
        await(() -> !server.socketOpen(10001));

        // the phone then joins another network with internet access
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        // A capabilities object with only NET_CAPABILITY_INTERNET added.
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Calls each network callback registered with the ConnectivityManager, passing network 2
        // and those capabilities. This covers any callback the app keeps for reconnecting on
        // network changes.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(ShadowNetwork.newInstance(2), internet);
        }
        // The socket has up to 2 s to reopen, and the test expects it not to.
        long until = System.currentTimeMillis() + 2000;
        await(() -> server.socketOpen(10001) || System.currentTimeMillis() > until);
        assertFalse(server.socketOpen(10001));
    }

    /** Opens the home screen and the socket-event service it starts, as the system would create it. */
    private void openHomeWithSocket(String uuid) throws Exception {
        // Drains the started services until it finds SocketIoService's intent. The empty loop body
        // is intended, and started is null when the home screen started no such service.
        openHome(uuid);
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null && !SocketIoService.class.getName().equals(started.getComponent().getClassName())) { }
        assertTrue("the list starts no socket-event service", started != null);
        // Creates the service with the intent the home screen used, as the system would.
        socketEvents = Robolectric.buildService(SocketIoService.class, started).create();
        await(() -> SocketIoManager.getInstance(app).isConnected());
        assertTrue(SocketIoManager.getInstance(app).isConnected());
    }

    @Test
    public void serverEventsUpdateTheDeviceList() throws Exception {
        // The home screen opens with one device, uuid-porch, already in the list.
        openHomeWithSocket("uuid-porch");
        String token = HttpConfigurations.getInstance().getUserToken();

        bind("uuid-garden", "camera"); // bound from another phone of the account: add_device
        await(() -> shown().contains("uuid-garden"));
        assertTrue(shown().contains("uuid-garden"));

        // The porch device's numeric id is looked up first, because the unbind call takes
        // device_id rather than the uuid.
        long porch = call("/app/device/list/detail", "{\"token\":\"" + token + "\",\"uuid\":\"uuid-porch\"}")
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getLong("id");
        call("/device/unbind", "{\"token\":\"" + token + "\",\"device_id\":" + porch + "}"); // unbind
        await(() -> !shown().contains("uuid-porch"));
        assertFalse(shown().contains("uuid-porch"));

        call("/stand-in/device/status", "{\"uuid\":\"uuid-garden\",\"type\":\"DEVICE_SHUTDOWN\"}"); // device_status
        // The server endpoint pushes a DEVICE_SHUTDOWN status for the garden camera, and the list
        // is expected to show the camera_closed text for it.
        await(() -> shown().contains(app.getString(R.string.camera_closed)));
        assertTrue(shown().contains(app.getString(R.string.camera_closed)));

        // A second account binds a device and shares it with the account the home screen is signed
        // in as, which yields device_share.
        StandInAccount friend = StandInAccount.register(server, "friend@b.example", "secret1");
        long shed = friend.bind("uuid-shed", "camera");
        StandInAccount.call(server, "/device/share", "{\"token\":\"" + friend.token + "\",\"device_id\":" + shed
                + ",\"account\":\"home@b.example\"}"); // device_share
        await(() -> shown().contains("uuid-shed"));
        assertTrue(shown().contains("uuid-shed"));
    }

    /** The log-out notice on screen, if any. */
    private Dialog loggedOutNotice() {
        // Scans every dialog shown so far and keeps the last one that is still showing and whose
        // txt_title equals user_has_logged_out. It returns null when there is none.
        Dialog notice = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(com.module.appcommon.R.id.txt_title);
            if (d.isShowing() && title != null && app.getString(R.string.user_has_logged_out).contentEquals(title.getText())) notice = d;
        }
        return notice;
    }

    @Test
    public void logInElsewhereEndsTheSession() throws Exception {
        openHomeWithSocket("uuid-porch");

        call("/app/user/login", "{\"username\":\"home@b.example\",\"pwd\":\"secret123\"}"); // account_status remote_login
        await(() -> loggedOutNotice() != null);
        assertTrue(LogoutManager.getInstance().isDialogShowing());

        // The notice's negative button is expected to start LoginActivity and leave the stored
        // pre_token empty.
        loggedOutNotice().findViewById(com.module.appcommon.R.id.btn_neg).performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", PreferenceUtils.getString(app, "pre_token"));
    }
}
