/*
 * Exercises MessageQueryRepository's list and delete calls over HTTP against a local StandInServer
 * with a newly registered account. setUp starts the server, points ApiUrl.host at it, rebuilds the
 * Retrofit client and installs the account token. Each call is subscribed through await, which
 * pumps the main looper until the RxResponse arrives. One test deletes a single message, then all
 * body events in a time window, and checks what the list still holds. The other checks that a
 * rejected token turns into a failed RxResponse.
 */
package app.message.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.brirolin.base.toolkit.AppContext;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.core.backend.service.response.RxResponse;
import com.tg.data.http.entity.MessageDataBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import api.ApiUrl;
import api.RetrofitClient;
import io.reactivex.Observable;
import stubs.server.StandInAccount;
import stubs.server.StandInServer;

/**
 * The message list's data path (MessageQueryRepository) against the stand-in server: the list with
 * its filters, then deleting one message and all of a filter.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageQueryRepositoryTest {
    private StandInServer server;
    private StandInAccount account;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port; url() reports where it listens.
        server = StandInServer.start(0);
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        ApiUrl.host = server.url();
        // Reset after changing ApiUrl.host so the next request builds a client for the new host.
        RetrofitClient.reset();
        account = StandInAccount.register(server, "msg@b.example", "secret123");
        HttpConfigurations.getInstance().setUserToken(account.token);
    }

    @After
    public void tearDown() {
        server.close();
        // Reset again so a later test does not reuse a client aimed at the closed server.
        RetrofitClient.reset();
    }

    /** The repository answers on the main thread, so the looper is run until it has. */
    private static <T> RxResponse<T> await(Observable<RxResponse<T>> request) throws InterruptedException {
        List<RxResponse<T>> out = new ArrayList<>();
        request.subscribe(out::add);
        // Up to 200 rounds of 20 ms, about four seconds; if nothing arrives, get(0) throws.
        for (int i = 0; i < 200 && out.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out.get(0);
    }

    private static JSONObject query(String... tags) {
        JSONObject q = new JSONObject();
        q.put("page", "1");
        q.put("limit", "30");
        q.put("message_type", Arrays.asList(tags));
        return q;
    }

    private static HashMap<String, String> params(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        // Takes alternating keys and values; an odd count throws on the missing value.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void deletedMessagesAreGoneFromTheList() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        account.bind("DB-1", "doorbell");
        // Three events ten seconds apart, all within the last minute, so the one-hour window below
        // covers them.
        long ring = account.alarm("DB-1", "doorbell", now - 30);
        long person = account.alarm("DB-1", "body", now - 20);
        account.alarm("DB-1", "body", now - 10);

        MessageDataBean bodies = await(MessageQueryRepository.getMessageData(query("body"))).content;
        assertEquals(2, bodies.getItems().size());

        // del_type 1 removes the one message named by msg_id.
        assertTrue(await(MessageQueryRepository.deleteMessages(params("del_type", "1", "msg_id", String.valueOf(person)))).isSuccess);
        List<MessageDataBean.ItemsBean> left = await(MessageQueryRepository.getMessageData(query("body", "doorbell"))).content.getItems();
        // Three events minus the deleted one leave two under both filters.
        assertEquals(2, left.size());
        for (MessageDataBean.ItemsBean item : left) assertFalse(item.getMsg_id().equals(String.valueOf(person)));

        // All in the filter: the person events of the day go, the doorbell call stays.
        assertTrue(await(MessageQueryRepository.deleteMessages(params("del_type", "2", "uuid", "DB-1", "message_type", "body",
                "start_ts", String.valueOf(now - 3600), "end_ts", String.valueOf(now)))).isSuccess);
        left = await(MessageQueryRepository.getMessageData(query("body", "doorbell"))).content.getItems();
        assertEquals(1, left.size());
        assertEquals(String.valueOf(ring), left.get(0).getMsg_id());
    }

    @Test
    public void refusedDeleteComesBackAsFailure() throws Exception {
        // The server refuses this token, so the delete cannot succeed.
        HttpConfigurations.getInstance().setUserToken("not-a-token");
        RxResponse<String> result = await(MessageQueryRepository.deleteMessages(params("del_type", "1", "msg_id", "1")));
        assertFalse(result.isSuccess);
        // the app's start installs its error texts: a 401 reads as "log in again"
        assertEquals(RuntimeEnvironment.getApplication().getString(com.tg.app.R.string.login_error_tips_need_login), result.errorMsg);
    }
}
