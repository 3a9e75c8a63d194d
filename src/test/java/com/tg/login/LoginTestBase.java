/*
 * Base for the login tests. Before each test it starts a StandInServer on a free port and points
 * the app's hub and host preferences, ApiUrl.host and a fresh Retrofit client at it. After each
 * test it clears the user token, resets the client and closes the server. Subclasses use call for
 * raw JSON POSTs, signUp to register through the captcha flow, logIn to log in through the app's
 * own LoginHelper, and await to poll a condition while running main-looper work.
 */
package com.tg.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.brirolin.core.backend.service.http.HttpConfigurations;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import api.ApiUrl;
import api.RetrofitClient;
import stubs.server.StandInAccount;
import stubs.server.StandInServer;

/**
 * Starts the stand-in server and points the app (started by its Application) at it through its
 * settings.
 */
public abstract class LoginTestBase {
    protected StandInServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take a free port, which server.url() then carries.
        server = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, HostConfig.PREF_HUB_URL, server.url());
        PreferenceUtils.putString(app, HostConfig.PREF_HOST_URL, server.url());
        PreferenceUtils.putBoolean(app, "pre_protocol", true); // the terms were accepted on an earlier start
        ApiUrl.host = server.url();
        // The Retrofit client is reset after ApiUrl.host changes, so the next request is built
        // with this test's server address.
        RetrofitClient.reset();
    }

    @After
    public void stopServer() {
        // The token is cleared so the next test does not start with this test's session.
        HttpConfigurations.getInstance().setUserToken(null);
        RetrofitClient.reset();
        server.close();
    }

    /** An account registered on the server, whose session the app then uses. */
    protected StandInAccount signedIn(String user, String pwd) throws Exception {
        StandInAccount account = StandInAccount.register(server, user, pwd);
        HttpConfigurations.getInstance().setUserToken(account.token);
        return account;
    }

    protected JSONObject call(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a failed call ends the test with an
        // IOException rather than a parsed error body.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** An account made on the server, as the register screens do. */
    protected void signUp(String user, String pwd) throws Exception {
        call("/app/user/captcha/send", "{\"username\":\"" + user + "\",\"scene\":\"REGISTER\"}");
        // The captcha is the code the server recorded for this user and the REGISTER scene, so the
        // send call above has to come first.
        call("/app/user/register", "{\"username\":\"" + user + "\",\"pwd\":\"" + pwd + "\",\"captcha\":\""
                + server.sentCode(user, "REGISTER") + "\"}");
    }

    /** Logs in through the app's LoginHelper, which stores the session as the login screen does. */
    protected void logIn(String user, String pwd) throws Exception {
        boolean[] done = new boolean[1];
        new com.tg.loginex.helper.LoginHelper().loginByPassword(user, pwd, new com.tg.loginex.helper.LoginHelper.LoginCallback<com.tg.data.http.entity.LoginBean>() {
            // Both onSuccess and onError set the flag, so logIn also returns after a refused login
            // and the caller must check the outcome.
            @Override public void onSuccess(com.tg.data.http.entity.LoginBean bean) { done[0] = true; }
            @Override public void onError(int errorCode, String errorInfo) { done[0] = true; }
            @Override public void onFinish() { }
        });
        await(() -> done[0]);
    }

    /** The phone's DCIM folder, where the player saves pictures and recordings, writable. */
    protected File dcim() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        // Passes if the folder already exists or can be made.
        assertTrue(dcim.isDirectory() || dcim.mkdirs());
        return dcim;
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idle then a 20 ms sleep, about 10 s; on timeout it returns without
        // failing, and the caller's assertions report it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs main-thread work posted by whatever made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
