package com.brirolin.module.add.match;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.data.http.entity.DeviceMatchBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import api.ApiUrl;
import api.RetrofitClient;
import stubs.server.StandInServer;

/**
 * The app polls the match endpoint with its bind token: nothing until the device, given the
 * token, reports itself; then the bound device.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceMatchQueryTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        AppContextHolder.setApplication(app);
        PreferenceUtils.putString(app, HostConfig.PREF_HOST_URL, server.url());
        PreferenceUtils.putString(app, HostConfig.PREF_OPEN_API_URL, server.url());
        ApiUrl.host = server.url();
        ApiUrl.openApiHost = server.url();
        RetrofitClient.reset();
    }

    @After
    public void tearDown() {
        // Token cleared and client reset before the server closes.
        HttpConfigurations.getInstance().setUserToken(null);
        RetrofitClient.reset();
        server.close();
    }

    /**
     * Posts the JSON body and parses the whole response; HttpURLConnection throws from
     * getInputStream on an error status, so a failed call fails the test.
     */
    private JSONObject call(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * One callback answer is collected, either the DeviceMatchBean or the Integer error code;
     * after 500 rounds of idle and 20 ms sleep the list may still be empty, and get(0) on it
     * throws.
     */
    private List<Object> poll(String token) throws InterruptedException {
        List<Object> answers = new ArrayList<>();
        DeviceMatchQuery.getInstance().queryDeviceMatch(token, new DeviceMatchQuery.MatchCallback() {
            @Override
            public void onSuccess(DeviceMatchBean content) {
                answers.add(content);
            }

            @Override
            public void onError(int code, String error) {
                answers.add(code);
            }
        });
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answers;
    }

    @Test
    public void pollSeesTheDeviceOnceItReportsTheToken() throws Exception {
        String user = "adder@b.example";
        // The registration captcha is read back from the server through sentCode instead of being
        // delivered.
        call("/app/user/captcha/send", "{\"username\":\"" + user + "\",\"scene\":\"REGISTER\"}");
        call("/app/user/register", "{\"username\":\"" + user + "\",\"pwd\":\"secret1\",\"captcha\":\""
                + server.sentCode(user, "REGISTER") + "\"}");
        JSONObject login = call("/app/user/login", "{\"username\":\"" + user + "\",\"pwd\":\"secret1\"}").getJSONObject("data");
        HttpConfigurations.getInstance().setUserToken(login.getString("token"));

        // Before anything reports the token, the poll's answer is error code 50404, boxed so it
        // compares equal as an Integer.
        assertEquals(50404, poll("tok-1").get(0));

        // Stands in for the device reporting the bind token: it binds CAM0042 to this user's id,
        // sent as a string.
        call("/stand-in/device/match", "{\"uuid\":\"CAM0042\",\"bind_token\":\"tok-1\",\"user_id\":\""
                + login.getInt("user_id") + "\"}");
        DeviceMatchBean bound = (DeviceMatchBean) poll("tok-1").get(0);
        assertEquals("CAM0042", bound.getUuid());
    }
}
