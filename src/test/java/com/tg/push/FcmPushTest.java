package com.tg.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brirolin.feature.video.call.query.VideoChatQueryActivity;
import com.google.android.gms.common.PlayServicesOnPhone;
import com.tg.app.activity.device.HomeTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import stubs.server.StandInAccount;

/**
 * Push on a phone with Google Play services, outside China: the home screen starts FCM, and an
 * FCM message handed to the app as Play services hands it reaches FCMMessageService and the app's
 * push receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmPushTest extends HomeTestBase {

    @Test
    public void homeOpensWithPlayServicesAndAnFcmDoorbellRingOpensTheCallScreen() throws Exception {
        PlayServicesOnPhone.install(app);
        openHome("DB-FCM");
        String[][] registration = new String[1][];
        await(() -> (registration[0] = server.pushRegistration("home@b.example")) != null);

        call("/stand-in/device/alarm", "{\"uuid\":\"DB-FCM\",\"tag\":\"doorbell\"}");
        List<?> pushes = (List<?>) StandInAccount.call(server, "/stand-in/push/outbox", "{\"push_id\":\"" + registration[0][1] + "\"}");
        Map<?, ?> push = (Map<?, ?>) pushes.get(pushes.size() - 1);

        // Play services hands a data message to the app's FCM receiver, each data entry an extra;
        // FCM keeps "message_type" for itself, so the message type travels as "message_type_google".
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("google.message_id", "0:1")
                .putExtra("from", "fcm");
        JSONObject data = new JSONObject((String) push.get("extra"));
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            message.putExtra("message_type".equals(key) ? "message_type_google" : key, data.get(key).toString());
        }
        message.putExtra("title", (String) push.get("title")).putExtra("description", (String) push.get("summary"));
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(message);

        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("the ring opened nothing", started[0]);
        assertEquals(VideoChatQueryActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("DB-FCM", started[0].getStringExtra("PARAM_DEVICE_UUID"));
    }
}
