package com.tg.app.activity.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Switch;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.environment.Env;
import com.brirolin.core.backend.service.environment.EnvManager;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.MultiPlayerActivity;
import com.tg.app.camera.Camera;
import com.tg.login.LoginTestBase;
import com.tg.login.activity.LoginActivity;
import com.tg.login.view.TGEditText;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.device.DeviceHost;
import stubs.device.StandInDevice;
import stubs.server.StandInAccount;

/** The developer tools: five taps on the login screen's corner, then the server environment, log upload, page layouts. */
@RunWith(RobolectricTestRunner.class)
public class DevToolsTest extends LoginTestBase {

    /**
     * Each down/up pair shares one uptime stamp, and the loop never advances the clock, so the
     * five taps arrive back to back at (0,0).
     */
    private static void tapFiveTimes(View corner) {
        for (int i = 0; i < 5; i++) {
            long now = SystemClock.uptimeMillis();
            // Events go straight to the view's dispatchTouchEvent, so the view's own touch
            // handling sees a complete tap without a window or hit testing.
            corner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            corner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }

    /**
     * Reaches the tools the way a user would: the login screen is fully set up, its corner is
     * tapped, and the tools activity is rebuilt from the intent the login screen started, so any
     * extras travel with it.
     */
    private DevToolsActivity openTools() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapFiveTimes(login.findViewById(com.tg.login.R.id.toolbar_dev_tools));
        // getNextStartedActivity removes the intent from the shadow's queue; if the taps started
        // nothing it is null, and the next line ends the test with a NullPointerException.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(DevToolsActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DevToolsActivity.class, started).setup().get();
    }

    @Test
    public void fiveTapsOpenTheToolsAndTheChosenEnvironmentIsUsedOnTheNextStart() {
        DevToolsActivity tools = openTools();
        // the debug section (restart, version, talk-back mode) shows after five taps on its spot
        assertFalse(tools.findViewById(R.id.sp_tv_talk_back2way).isShown());
        tapFiveTimes(tools.findViewById(R.id.debug_enable));
        assertTrue(tools.findViewById(R.id.sp_tv_talk_back2way).isShown());
        Spinner server = tools.findViewById(R.id.server_select);
        server.setSelection(1);
        // Spinner selection reaches its listener through the main looper, so idling lets the
        // listener write the preference before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Env.PRE_PRODUCT.name(), PreferenceUtils.getString(app, "com.tg.app.SP_PRE_CHOSE_API_ENV", ""));

        // Moves the singleton away from the saved choice first, so the assertion below can only
        // pass if application start-up reads the preference back; re-running onCreate plays the
        // part of the next process start.
        EnvManager.INSTANCE.setCurrentEnv(Env.PRODUCT);
        app.onCreate();
        assertEquals(Env.PRE_PRODUCT, EnvManager.INSTANCE.getCurrentEnv());
    }

    @Test
    public void logUploadPutsTheAppLogUnderTheUserOnTheServer() throws Exception {
        // The key checked below is filed under user id 10001, so the upload has to run after this
        // login.
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        DevToolsActivity tools = Robolectric.buildActivity(DevToolsActivity.class).setup().get();
        tools.findViewById(R.id.layout_logging_upload).performClick();
        // the log is flushed for 5 s before the upload key is asked for
        for (int i = 0; i < 100 && server.objectKeys("app-log/").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }

        // The narrower prefix includes the user id, so an archive filed under another user leaves
        // this list empty even though the loop above ended.
        List<String> logs = server.objectKeys("app-log/10001/");
        assertEquals(1, logs.size());
        // The key itself is the failure message, so a wrong name shows what was actually uploaded.
        assertTrue(logs.get(0), logs.get(0).endsWith(".zip"));
    }

    @Test
    public void standardHomeChosenInPageLayoutsPlaysTwoCamerasSplitScreen() throws Exception {
        // Port 0 lets the host take a free port; its address is passed on through the
        // standin.device property.
        DeviceHost host = DeviceHost.start(0);
        System.setProperty("standin.device", host.address());
        System.setProperty("robolectric.bindRealServices", "true"); // the services the home binds are created, as the system does
        StandInAccount account = StandInAccount.register(server, "home@b.example", "secret123");
        // Two cameras bound to the new account; further on, the home list is awaited at three
        // items and both cameras must play.
        account.bindCamera(host.add(new StandInDevice("TGPP-000456-PRCH", "uuid-porch", "porch-pass", false, 0)), "camera");
        account.bindCamera(host.add(new StandInDevice("TGPP-000457-GRDN", "uuid-garden", "garden-pass", false, 0)), "camera");
        try {
            DevToolsActivity tools = openTools();
            tools.findViewById(R.id.layout_page_dev_tools).performClick();
            Intent pageIntent = shadowOf(tools).getNextStartedActivity();
            assertEquals(PageDevToolsActivity.class.getName(), pageIntent.getComponent().getClassName());
            PageDevToolsActivity page = Robolectric.buildActivity(PageDevToolsActivity.class, pageIntent).setup().get();
            // The click turns the layout switch on before a style is chosen; its checked state is
            // asserted after the looper idles.
            page.findViewById(R.id.page_ui_layout_switch).performClick();
            // DeviceListActivity's standard style (1), the list with its top bar and both display modes
            ((Spinner) page.findViewById(R.id.home_page_style_select)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(((Switch) page.findViewById(R.id.page_ui_layout_switch)).isChecked());

            // the restart ends the process (System.exit, stopped here) after setting the alarm that starts the app again
            SecurityManager system = System.getSecurityManager();
            System.setSecurityManager(new SecurityManager() {
                @Override public void checkPermission(java.security.Permission perm) { }
                @Override public void checkExit(int status) { throw new SecurityException("exit"); }
            });
            try {
                // checkExit's SecurityException unwinds this click, and catching it is the
                // expected outcome.
                page.findViewById(R.id.restart_app_tv).performClick();
            } catch (SecurityException processEnded) {
            } finally {
                System.setSecurityManager(system);
            }
            // peekNextScheduledAlarm leaves the alarm in place; onCreate runs as the relaunched
            // process would, then fireAlarm sends the alarm's intent, which must start the login
            // screen.
            ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
            ShadowAlarmManager.ScheduledAlarm restart = alarms.peekNextScheduledAlarm();
            app.onCreate();
            alarms.fireAlarm(restart);
            Intent launch = shadowOf(app).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
            ((TGEditText) login.findViewById(com.tg.login.R.id.editText)).setText("home@b.example");
            ((TGEditText) login.findViewById(com.tg.login.R.id.editText2)).setText("secret123");
            ((CheckBox) login.findViewById(com.tg.login.R.id.protocol_checkbox)).setChecked(true);
            login.findViewById(com.tg.login.R.id.login).performClick();
            // Login finishes asynchronously against the server, so the test waits until a start is
            // queued; peek does not remove it, and the following get does.
            await(() -> shadowOf(login).peekNextStartedActivity() != null);
            Intent main = shadowOf(login).getNextStartedActivity();
            DeviceListActivity home = Robolectric.buildActivity(DeviceListActivity.class, main).setup().get();
            RecyclerView list = home.findViewById(R.id.recycle);
            await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
            assertEquals(View.VISIBLE, home.findViewById(R.id.rl_devicelist_toolbar).getVisibility());

            home.findViewById(R.id.btn_device_list_more).performClick();
            // The more button opens a popup; its split-screen entry is found in the content view
            // of the latest popup the application shadow recorded.
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_icon_device_list_more_screen).performClick();
            Intent split = shadowOf(home).getNextStartedActivity();
            assertEquals(MultiPlayerActivity.class.getName(), split.getComponent().getClassName());
            // The controller is kept so the player screen can be paused, stopped and destroyed at
            // the end, letting it release its streams before the hub's cameras are removed.
            ActivityController<MultiPlayerActivity> players = Robolectric.buildActivity(MultiPlayerActivity.class, split).setup();
            View root = players.get().getWindow().getDecorView();
            // Waits until both hub cameras are connected and streaming and both texture views are
            // shown.
            await(() -> playing("uuid-porch") && playing("uuid-garden") && showingVideo(root) == 2);
            assertTrue(playing("uuid-porch"));
            assertTrue(playing("uuid-garden"));
            assertEquals(2, showingVideo(root)); // each cell shows its picture once its camera's first frame came
            players.pause().stop().destroy();
        } finally {
            // The hub is a process-wide singleton, so its cameras are removed by uuid even after a
            // failed assertion. Otherwise they would remain for later tests.
            CameraHub.getInstance().removeCameraByUuid("uuid-porch");
            CameraHub.getInstance().removeCameraByUuid("uuid-garden");
            host.close();
            System.clearProperty("robolectric.bindRealServices");
        }
    }

    /** The split-screen cells whose video view shows. */
    private static int showingVideo(View view) {
        // Counts the TextureViews in the tree. Each counts 1 if it and all its ancestors are
        // visible, and 0 otherwise; other leaves add 0. A decor view holding two cells, each with
        // one shown TextureView, gives 2.
        if (view instanceof TextureView) return view.isShown() ? 1 : 0;
        int n = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += showingVideo(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }

    /** The hub's camera for the device is connected and sends its live video. */
    private static boolean playing(String uuid) {
        // A null camera means the hub never created one for that uuid, which counts as not
        // playing.
        Camera camera = CameraHub.getInstance().findCamera(uuid);
        return camera != null && camera.isConnected() && camera.isRunningLiveVideo();
    }
}
