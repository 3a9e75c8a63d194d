/*
 * Tests the push path from a local server to the app's receiver. setUp starts the server, points
 * the HTTP client at it, registers an account and installs its token, stores a user id, and waits
 * until push binding yields a push id. Each test binds a device and has the server raise an alarm
 * for it. deliverLastPush then takes the newest push the server recorded for that id and
 * broadcasts it to the vendor receiver. The tests check that a doorbell opens the call screen
 * directly, and that a motion alert only posts a notification whose tap opens the message page.
 * The last test checks that the page still shows the event type after the server is closed.
 */
package com.tg.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.feature.video.call.query.VideoChatQueryActivity;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.msg.MessagePlayActivity;
import com.tg.push.initialization.MessagePush;
import com.tg.push.initialization.PushingConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiUrl;
import api.RetrofitClient;
import stubs.server.StandInAccount;
import stubs.server.StandInServer;

/**
 * Pushes from the server reach the app's receiver: a doorbell ring opens the call screen for the
 * doorbell, and a tap on an alert's notification opens its message page.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private StandInServer server;
    private StandInAccount account;
    private Application app;
    private String pushId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start(0);
        AppContext.setApplication(app);
        AppContextHolder.setApplication(app);
        ApiUrl.host = server.url();
        RetrofitClient.reset();
        account = StandInAccount.register(server, "ring@b.example", "secret123");
        HttpConfigurations.getInstance().setUserToken(account.token);
        // User id 10001 is stored in preferences next to the token.
        PreferenceUtils.putInt(app, "pre_user_id", 10001);
        List<PushingConfiguration> binding = new ArrayList<>();
        // Binding can finish off the main thread and post back to it, so the loop alternates
        // sleeping and idling for up to 200 rounds (about 4 s). If none arrives, get(0) throws.
        MessagePush.INSTANCE.requireBinding(app, binding::add);
        for (int i = 0; i < 200 && binding.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        pushId = binding.get(0).pushId;
    }

    @After
    public void tearDown() {
        HttpConfigurations.getInstance().setUserToken(null);
        server.close();
        RetrofitClient.reset();
    }

    /** The push cloud hands the server's newest push to the vendor's receiver in the app. */
    private void deliverLastPush() throws Exception {
        // Throws if the server recorded no push for this id; the newest is last in the list.
        List<?> pushes = account.pushes(pushId);
        Map<?, ?> push = (Map<?, ?>) pushes.get(pushes.size() - 1);
        // setPackage restricts the broadcast to the app itself; title, summary and extra map are
        // copied from the recorded push as strings.
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("title", (String) push.get("title"))
                .putExtra("summary", (String) push.get("summary"))
                .putExtra("extraMap", (String) push.get("extra")));
        // The receiver runs on the main looper, so idling lets it handle the broadcast before the
        // test reads what it started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void doorbellRingOpensTheCallScreen() throws Exception {
        account.bind("DB-RING", "doorbell");
        // The alarm time is in seconds.
        account.alarm("DB-RING", "doorbell", System.currentTimeMillis() / 1000);
        deliverLastPush();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing was opened", started);
        assertEquals(VideoChatQueryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("DB-RING", started.getStringExtra("PARAM_DEVICE_UUID"));
    }

    @Test
    public void tapOnAlertOpensItsMessagePage() throws Exception {
        account.bind("CAM-TAP", "camera");
        // Renaming the device to Porch lets the test check that the nickname reaches the message
        // page.
        StandInAccount.call(server, "/device/alter", "{\"token\":\"" + account.token + "\",\"uuid\":\"CAM-TAP\",\"name\":\"Porch\"}");
        // Timestamped two minutes ago.
        account.alarm("CAM-TAP", "motion", System.currentTimeMillis() / 1000 - 120);
        deliverLastPush();
        assertTrue("a plain alert opens nothing by itself", shadowOf(app).getNextStartedActivity() == null);

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification, the alert's, so get(0) below is the one to tap.
        assertEquals(1, shown.size());
        // Sending the PendingIntent does what tapping the notification does; the start it causes
        // is queued once the looper idles.
        shown.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap opened nothing", started);
        assertEquals(MessagePlayActivity.class.getName(), started.getComponent().getClassName());
        MessageDataBean.ItemsBean message = started.getParcelableExtra("ext_event_message");
        assertEquals("CAM-TAP", message.getUuid());
        assertEquals("motion", message.getTag());
        assertEquals("the page names the device", "Porch", message.getNickname());
    }

    @Test
    public void alertTappedWithoutNetworkStillShowsItsMessagePage() throws Exception {
        account.bind("CAM-OFF", "camera");
        StandInAccount.call(server, "/stand-in/device/alarm", "{\"uuid\":\"CAM-OFF\",\"tag\":\"motion\",\"start_ts\":"
                + (System.currentTimeMillis() / 1000 - 120) + ",\"ossid\":\"oss-1\",\"image_path\":\"CAM-OFF/motion.jpg\"}");
        deliverLastPush();
        shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();

        server.close(); // the phone is offline when the page asks for the device
        // The page is built only after the server closes, so anything it fetches over the network
        // fails, and the event type must come from the message in the intent.
        MessagePlayActivity page = Robolectric.buildActivity(MessagePlayActivity.class, started).setup().get();
        TextView type = page.findViewById(com.tg.message.R.id.tv_event_type);
        // Polls up to 200 rounds (about 4 s) until the label is filled.
        for (int i = 0; i < 200 && type.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The tag motion shows as the label Motion.
        assertEquals("Motion", type.getText().toString());
    }
}
