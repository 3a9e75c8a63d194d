package com.tg.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.tg.app.activity.device.HomeTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import stubs.server.StandInAccount;

/**
 * Push as the home screen starts it: the channel's id uploaded to the server, and an alarm pushed
 * by the server shown as a notification and handed to the app's push receiver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN") // in China the app pushes through Aliyun; elsewhere through FCM
public class MessagePushTest extends HomeTestBase {

    @Test
    public void homeUploadsThePushIdAndAnAlarmIsPushedAndShown() throws Exception {
        openHome("CAM-1");
        String[][] registration = new String[1][];
        await(() -> (registration[0] = server.pushRegistration("home@b.example")) != null);
        assertEquals("aliyun", registration[0][0]);
        assertEquals(PushManager.managerService().getDeviceId(), registration[0][1]);

        call("/stand-in/device/alarm", "{\"uuid\":\"CAM-1\",\"tag\":\"body\"}");
        List<?> pushes = (List<?>) StandInAccount.call(server, "/stand-in/push/outbox", "{\"push_id\":\"" + registration[0][1] + "\"}");
        assertEquals(1, pushes.size());
        Map<?, ?> push = (Map<?, ?>) pushes.get(0);

        // The push cloud hands the payload to the vendor's receiver in the app.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        int before = shadowOf(notifications).getAllNotifications().size();
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("title", (String) push.get("title"))
                .putExtra("summary", (String) push.get("summary"))
                .putExtra("extraMap", (String) push.get("extra")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, shadowOf(notifications).getAllNotifications().size());

        Intent toApp = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.brirolin.push.action.RECEIVE".equals(i.getAction())).findFirst().get();
        assertTrue(toApp.getStringExtra("extra").contains("\"tag\":\"body\""));
    }
}
