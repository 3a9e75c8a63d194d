package com.brirolin.feature.development.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.data.http.entity.VerifyCodeBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import api.ApiUrl;
import api.RetrofitClient;
import app.httplog.HttpLogInterceptor;
import stubs.server.StandInServer;
import tg.http.biz.BizApiProvider;

/** With capture on (the dev-tools switch), a call through the app's HTTP layer shows in the list. */
@RunWith(RobolectricTestRunner.class)
public class HttpInterceptTest {
    /**
     * Started on port 0, so the system picks a free port and url() carries it.
     */
    private StandInServer server;
    private Application app;

    /**
     * The application is given to both context holders before the host is set and the Retrofit
     * client is reset.
     */
    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        AppContextHolder.setApplication(app);
        ApiUrl.host = server.url();
        RetrofitClient.reset();
        HttpLogInterceptor.logs.clear();
    }

    @After
    public void tearDown() {
        // Capture is switched off again so later tests in the same process don't log their calls.
        HttpLogInterceptor.setEnabled(app, false);
        HttpLogInterceptor.logs.clear();
        RetrofitClient.reset();
        server.close();
    }

    @Test
    public void capturedCallIsListedOpenedAndCopiedAsCurl() {
        // Capture is enabled before the call, as only calls made while it is on are logged.
        HttpLogInterceptor.setEnabled(app, true);
        HashMap<String, String> body = new HashMap<>();
        body.put("username", "a@b.example");
        body.put("scene", "REGISTER");
        // blockingSubscribe returns only after the call ends, so the log entry exists before the
        // list screen is built; the response data is not needed.
        BizApiProvider.getApi().sendCaptcha(body).blockingSubscribe(new ClientObserver<VerifyCodeBean>() {
            @Override
            protected void onData(VerifyCodeBean data) {
            }
        });

        HttpInterceptListActivity list = Robolectric.buildActivity(HttpInterceptListActivity.class).setup().get();
        // Runs work the list screen posted to the main looper, such as filling the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = list.findViewById(R.id.ap_list);
        // RecyclerView creates its child views only in layout, so without measure and layout
        // getChildAt(0) would have nothing.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        assertEquals(1, recycler.getAdapter().getItemCount());
        String url = server.url() + "/app/user/captcha/send";
        assertEquals(url, ((TextView) recycler.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // The click only queues the detail screen's intent, which is then taken from the shadow
        // and built by hand.
        recycler.getChildAt(0).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        HttpInterceptDetailActivity detail = Robolectric.buildActivity(HttpInterceptDetailActivity.class, opened).setup().get();
        String response = ((TextView) detail.findViewById(R.id.response)).getText().toString();
        assertTrue(response, response.contains("\"ok\":1"));
        assertTrue(((TextView) detail.findViewById(R.id.request)).getText().toString().contains("a@b.example"));

        detail.findViewById(R.id.curl).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String curl = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text must start with "curl ", hold the URL in double quotes, and carry the
        // request body's username.
        assertTrue(curl, curl.startsWith("curl ") && curl.contains("\"" + url + "\"") && curl.contains("a@b.example"));
    }
}
