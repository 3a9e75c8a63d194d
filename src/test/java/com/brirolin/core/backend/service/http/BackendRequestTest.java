/*
 * Sends real requests through BizApiProvider and RetrofitClient to a local StandInServer and
 * checks what reaches a ClientObserver: data, a server error code with its text, or an error
 * message. setUp points ApiUrl.host at the server, rebuilds the client and clears the token.
 * tearDown closes the server and clears the static ErrorNotifier listener and the client, so
 * nothing carries over. The last test instead starts from an unset host and lets HostConfig take
 * every host from the hub answer.
 */
package com.brirolin.core.backend.service.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.tg.data.http.entity.LoginBean;
import com.tg.data.http.entity.UserDeviceListBean;
import com.tg.data.http.entity.VerifyCodeBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.ApiUrl;
import api.RetrofitClient;
import errors.ErrorNotifier;
import stubs.server.StandInServer;
import tg.http.biz.BizApiProvider;

/**
 * The app's HTTP path (BizApiProvider, RetrofitClient, the common-params interceptor,
 * ClientObserver, HostConfig) against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestTest {
    private StandInServer server;
    private Application app;

    /** Records what ClientObserver hands to the app. */
    private static class Recorder<T> extends ClientObserver<T> {
        /**
         * Each field keeps the last value its callback received; an untouched field stays null or
         * 0.
         */
        T data;
        int errorCode;
        String errorInfo;
        String error;

        @Override
        protected void onData(T data) {
            this.data = data;
        }

        @Override
        protected void showErrorCode(int errorCode, String errorInfo) {
            this.errorCode = errorCode;
            this.errorInfo = errorInfo;
        }

        @Override
        protected void showError(String error) {
            this.error = error;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        ApiUrl.host = server.url();
        // Rebuilt only after the host change, so the new client is made for the server's URL.
        RetrofitClient.reset();
        HttpConfigurations.getInstance().setUserToken(null);
    }

    @After
    public void tearDown() {
        server.close();
        ErrorNotifier.setListener(null);
        RetrofitClient.reset();
    }

    private static HashMap<String, String> body(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void loginGivesTokenOrTheServersError() {
        // blockingSubscribe waits for the call to finish and runs the observer on this thread, so
        // the results are set when it returns.
        BizApiProvider.getApi().sendCaptcha(body("username", "a@b.example", "scene", "REGISTER"))
                .blockingSubscribe(new Recorder<VerifyCodeBean>());
        // The server keeps the code it sent, so registration can use it.
        String code = server.sentCode("a@b.example", "REGISTER");
        BizApiProvider.getApi().register(body("username", "a@b.example", "pwd", "secret123", "captcha", code))
                .blockingSubscribe(new Recorder<>());

        Recorder<LoginBean> wrong = new Recorder<>();
        BizApiProvider.getApi().login(body("username", "a@b.example", "pwd", "nope")).blockingSubscribe(wrong);
        assertNull(wrong.data);
        // A wrong password comes back as code 10003 with the server's text through showErrorCode,
        // and no data.
        assertEquals(10003, wrong.errorCode);
        assertEquals("wrong account or password", wrong.errorInfo);

        Recorder<LoginBean> right = new Recorder<>();
        BizApiProvider.getApi().login(body("username", "a@b.example", "pwd", "secret123")).blockingSubscribe(right);
        assertFalse(right.data.getToken().isEmpty());
        assertEquals("10001", right.data.getId());
    }

    @Test
    public void refusedTokenReachesUnauthorizedHandling() {
        List<Integer> unauthorized = new ArrayList<>();
        // Counts each code the unauthorized path reports.
        ErrorNotifier.setListener((errorCode, errorMsg) -> unauthorized.add(errorCode));
        HttpConfigurations.getInstance().setUserToken("stale-token");

        Recorder<UserDeviceListBean> list = new Recorder<>();
        BizApiProvider.getApi().getUserDeviceList(body("page", "1", "limit", "10")).blockingSubscribe(list);

        // Exactly one report for the one refused request, and no data reached onData.
        assertEquals(1, unauthorized.size());
        assertNull(list.data);
        // the app's start installs its error texts: a 401 reads as "log in again"
        assertEquals(RuntimeEnvironment.getApplication().getString(com.tg.app.R.string.login_error_tips_need_login), list.error);
    }

    @Test
    public void hubAnswerPointsTheAppAtItsHosts() throws Exception {
        // An unusable host first, so the final checks show that the host was replaced.
        ApiUrl.host = "http://unset.example";
        // The hub URL is stored in preferences before configureHub runs.
        PreferenceUtils.putString(app, HostConfig.PREF_HUB_URL, server.url());
        HostConfig.configureHub();
        HostConfig.requestRemoteConfigDefault();
        // Polls up to 100 times at 50 ms, running the main looper each time, until ApiUrl.host
        // changes.
        for (int i = 0; i < 100 && !server.url().equals(ApiUrl.host); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The hub answer sets all four hosts, each to the server's URL here.
        assertEquals(server.url(), ApiUrl.hub);
        assertEquals(server.url(), ApiUrl.host);
        assertEquals(server.url(), ApiUrl.openApiHost);
        assertEquals(server.url(), ApiUrl.staticHost);
    }
}
