package com.tg.app.activity.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.environment.Env;
import com.brirolin.core.backend.service.environment.EnvManager;
import com.tg.app.R;
import com.tg.login.LoginTestBase;
import com.tg.login.activity.LoginActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The developer tools: five taps on the login screen's corner, then the server environment, log upload. */
@RunWith(RobolectricTestRunner.class)
public class DevToolsTest extends LoginTestBase {

    @Test
    public void fiveTapsOpenTheToolsAndTheChosenEnvironmentIsUsedOnTheNextStart() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View corner = login.findViewById(com.tg.login.R.id.toolbar_dev_tools);
        for (int i = 0; i < 5; i++) {
            long now = SystemClock.uptimeMillis();
            corner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            corner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(DevToolsActivity.class.getName(), started.getComponent().getClassName());

        DevToolsActivity tools = Robolectric.buildActivity(DevToolsActivity.class, started).setup().get();
        Spinner server = tools.findViewById(R.id.server_select);
        server.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Env.PRE_PRODUCT.name(), PreferenceUtils.getString2(app, "com.tg.app.SP_PRE_CHOSE_API_ENV", ""));

        EnvManager.INSTANCE.setCurrentEnv(Env.PRODUCT);
        app.onCreate();
        assertEquals(Env.PRE_PRODUCT, EnvManager.INSTANCE.getCurrentEnv());
    }

    @Test
    public void logUploadPutsTheAppLogUnderTheUserOnTheServer() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        DevToolsActivity tools = Robolectric.buildActivity(DevToolsActivity.class).setup().get();
        tools.findViewById(R.id.layout_logging_upload).performClick();
        // the log is flushed for 5 s before the upload key is asked for
        for (int i = 0; i < 100 && server.objectKeys("app-log/").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }

        List<String> logs = server.objectKeys("app-log/10001/");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0), logs.get(0).endsWith(".zip"));
    }
}
