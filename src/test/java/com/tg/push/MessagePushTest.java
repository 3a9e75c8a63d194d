package com.tg.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.push.initialization.MessagePush;
import com.tg.push.initialization.PushingConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiUrl;
import api.RetrofitClient;
import stubs.server.StandInAccount;
import stubs.server.StandInServer;

/**
 * Push as the home screen starts it: the channel's id uploaded to the server, and an alarm pushed
 * by the server shown as a notification and handed to the app's push receiver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN") // in China the app pushes through Aliyun; elsewhere through FCM
public class MessagePushTest {
    private StandInServer server;
    private StandInAccount account;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start(0);
        AppContext.setApplication(app);
        ApiUrl.host = server.url();
        RetrofitClient.reset();
        account = StandInAccount.register(server, "push@b.example", "secret123");
        HttpConfigurations.getInstance().setUserToken(account.token);
        PreferenceUtils.putInt(app, "pre_user_id", 10001);
    }

    @After
    public void tearDown() {
        server.close();
        RetrofitClient.reset();
    }

    private static void runMainUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void alarmIsPushedAndShown() throws Exception {
        List<PushingConfiguration> binding = new ArrayList<>();
        MessagePush.INSTANCE.requireBinding(app, binding::add);
        runMainUntil(() -> !binding.isEmpty());
        PushingConfiguration configuration = binding.get(0);
        assertTrue(configuration.error, configuration.successful);
        assertEquals("aliyun", configuration.channel);

        account.bind("CAM-1", "camera");
        account.alarm("CAM-1", "body", System.currentTimeMillis() / 1000);
        List<?> pushes = account.pushes(configuration.pushId);
        assertEquals(1, pushes.size());
        Map<?, ?> push = (Map<?, ?>) pushes.get(0);

        // The push cloud hands the payload to the vendor's receiver in the app.
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("title", (String) push.get("title"))
                .putExtra("summary", (String) push.get("summary"))
                .putExtra("extraMap", (String) push.get("extra")));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());

        Intent toApp = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.brirolin.push.action.RECEIVE".equals(i.getAction())).findFirst().get();
        assertTrue(toApp.getStringExtra("extra").contains("\"tag\":\"body\""));
    }
}
