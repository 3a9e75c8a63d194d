/*
 * Runs the share-code flow end to end against a local StandInServer. Two accounts sign up over raw
 * HTTP and the owner binds a camera and gets a share code through ShareApi. The friend redeems
 * that code from the clipboard through ShareCodeManager and its confirm dialog, then the owner
 * lists the share and cancels it. The app-side calls act as whichever user token
 * HttpConfigurations holds at that moment, so the token is switched before each step. setUp points
 * every host setting at the server and resets RetrofitClient, and tearDown clears the token and
 * resets again.
 */
package com.brirolin.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.ClipboardUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.core.data.structure.Resp;
import com.brirolin.core.data.structure.Ret;
import com.tg.appcommon.android.AppContextHolder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiUrl;
import api.RetrofitClient;
import app.share.ShareApi;
import app.share.ShareInfo;
import stubs.server.StandInServer;

/**
 * The owner makes a share code (ShareApi), the friend copies it and the device list takes it
 * from the clipboard (ShareCodeManager); the owner then lists and removes the share.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareCodeFlowTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so accounts, devices and shares never carry over between tests.
        server = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        AppContextHolder.setApplication(app);
        // HostConfig reads the hosts from these settings whenever it configures them again.
        PreferenceUtils.putString(app, HostConfig.PREF_HOST_URL, server.url());
        PreferenceUtils.putString(app, HostConfig.PREF_OPEN_API_URL, server.url());
        // The static hosts are set as well as the preferences, for code that reads ApiUrl directly
        // rather than going through HostConfig.
        ApiUrl.host = server.url();
        ApiUrl.openApiHost = server.url();
        // Reset after the hosts change, so that clients built from here on use the test server's
        // URL instead of one built earlier.
        RetrofitClient.reset();
    }

    @After
    public void tearDown() {
        // HttpConfigurations is a process-wide singleton, so the token is cleared to keep the next
        // test from starting signed in.
        HttpConfigurations.getInstance().setUserToken(null);
        RetrofitClient.reset();
        server.close();
    }

    /**
     * Posts a JSON body straight to the server, bypassing the app's clients. The token goes into
     * the Authorization header as is, and the response body is parsed as JSON.
     * HttpURLConnection.getInputStream throws on a status of 400 or above, so a refused call fails
     * the test here.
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

    private String signUp(String user) throws Exception {
        // Sign-up needs three calls in order: request a REGISTER captcha, register with the code
        // the server recorded for that user and scene, then log in and read data.token.
        call("/app/user/captcha/send", null, "{\"username\":\"" + user + "\",\"scene\":\"REGISTER\"}");
        call("/app/user/register", null, "{\"username\":\"" + user + "\",\"pwd\":\"secret1\",\"captcha\":\""
                + server.sentCode(user, "REGISTER") + "\"}");
        return call("/app/user/login", null, "{\"username\":\"" + user + "\",\"pwd\":\"secret1\"}")
                .getJSONObject("data").getString("token");
    }

    /**
     * Up to 500 rounds, about 10 s, of idling the main looper and sleeping. It returns quietly on
     * timeout, so the assertion after each wait is what reports a failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void codeIsTakenFromTheClipboardThenListedAndRemoved() throws Exception {
        String owner = signUp("owner@b.example");
        String friend = signUp("friend@b.example");
        call("/app/device/bind", owner, "{\"uuid\":\"CAM0001\",\"device_type\":\"camera\"}");

        HttpConfigurations.getInstance().setUserToken(owner);
        List<Resp<String>> code = new ArrayList<>();
        // The callback only collects the response, and the wait below ends once it has been
        // called.
        ShareApi.INSTANCE.getDefaultShareCode("1", code::add);
        await(() -> !code.isEmpty());
        // The code itself is the failure message, so a wrong prefix shows what the server
        // returned.
        assertTrue(code.get(0).getData(), code.get(0).getData().startsWith("SC://CAM0001:"));

        HttpConfigurations.getInstance().setUserToken(friend);
        // A bare Activity serves as the context for the clipboard and for the confirm dialog.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ClipboardUtils.setClipboardText(list, code.get(0).getData());
        int[] refreshed = new int[1];
        // The refresh callback counts calls, and exactly one is expected once the code has been
        // confirmed.
        ShareCodeManager.getInstance().recognizeAsync(list, new ArrayList<>(), true, false, () -> refreshed[0]++);
        await(() -> ShadowDialog.getLatestDialog() != null);
        // Pressing the dialog's positive button is what redeems the code.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        await(() -> refreshed[0] == 1);
        assertEquals(1, refreshed[0]);
        JSONObject devices = call("/app/device/list/detail", friend, "{}");
        // Checked over raw HTTP with the friend's token, independent of the app's own list.
        assertEquals(1, devices.getJSONObject("data").getInt("total"));

        HttpConfigurations.getInstance().setUserToken(owner);
        List<Resp<List<ShareInfo>>> shares = new ArrayList<>();
        ShareApi.INSTANCE.listShares("1", shares::add);
        await(() -> !shares.isEmpty());
        ShareInfo share = shares.get(0).getData().get(0);
        assertEquals(Integer.valueOf(10002), share.getUserId());

        List<Ret> cancelled = new ArrayList<>();
        // Cancels with the id and type taken from the listed share. Afterwards the friend's device
        // count is expected to fall back to 0.
        ShareApi.INSTANCE.cancelShare("1", share.getShareId(), share.getShareType(), cancelled::add);
        await(() -> !cancelled.isEmpty());
        assertTrue(cancelled.get(0).getSuccess());
        devices = call("/app/device/list/detail", friend, "{}");
        assertEquals(0, devices.getJSONObject("data").getInt("total"));
    }
}
