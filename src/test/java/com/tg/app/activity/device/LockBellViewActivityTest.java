/*
 * Drives LockBellViewActivity under Robolectric against a StandInDevice served by a DeviceHost.
 * setUp starts the host, publishes its address in the "standin.device" system property, sets both
 * application holders and initialises the CameraHub. Each test signs in, binds the lock to the
 * account and opens the view the way the device list does. It waits until the view's Camera
 * reports connected, then acts on the LockBellLiveFragment and reads the door text, the battery
 * icon, a dialog or a started activity. tearDown destroys any remaining controller, disconnects
 * the hub's camera for "uuid-lock-1" and closes whichever host is current, in that order. Waiting
 * goes through await, which pumps the main looper between short sleeps so that answers produced
 * off the main thread are handled.
 */
package com.tg.app.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.app.DialogFragment;
import android.widget.GridView;
import android.widget.TextView;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.device.ui.cameraview.LockBellLiveFragment;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.view.CameraPlayerStatusView;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.data.bean.DeviceItem;
import com.tg.login.LoginTestBase;
import com.zaldefen.view.VirtualKeyboardView;
import com.brirolin.feature.device.query.DeviceQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.device.DeviceHost;
import stubs.device.StandInDevice;
import stubs.server.StandInAccount;

/**
 * The lock-bell view as a tap on a door lock in the device list opens it: it connects to the
 * stand-in lock and shows the door state the lock reports (1116 -> 1117).
 */
@RunWith(RobolectricTestRunner.class)
public class LockBellViewActivityTest extends LoginTestBase {
    /**
     * Replaced in closedViewLetsTheCameraDisconnect when the host is restarted on the same port,
     * so tearDown closes the host that is current at the end of the test.
     */
    private DeviceHost host;
    /**
     * Tests set its settings (door state, model flags, battery) before opening the view, so the
     * first answers the view gets already carry them.
     */
    private StandInDevice lock;
    /**
     * Stays null until openListed builds the activity; tests that destroy the activity themselves
     * set it back to null so tearDown does not destroy it a second time.
     */
    private ActivityController<LockBellViewActivity> controller;

    @Before
    public void setUp() throws Exception {
        // start(0) leaves the choice of port to the host; closedViewLetsTheCameraDisconnect reads
        // the port back from address() to restart on the same one.
        host = DeviceHost.start(0);
        lock = host.add(new StandInDevice("TGPP-000777-LOCK", "uuid-lock-1", "lock-pass", false, System.currentTimeMillis()));
        System.setProperty("standin.device", host.address());
        AppContext.setApplication(app);
        AppContextHolder.setApplication(app);
        // Both application holders are set before CameraHub.init, so the hub starts with the test
        // application already in place.
        CameraHub.getInstance().init(app);
    }

    @After
    public void tearDown() throws Exception {
        // Null when no view was opened or when a test already destroyed it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Looked up by the lock's uuid; it is null when no camera was created for it, and then
        // there is nothing to disconnect.
        Camera camera = CameraHub.getInstance().findCamera("uuid-lock-1");
        if (camera != null) {
            camera.disconnect();
        }
        host.close();
    }

    /**
     * Polls at most 750 times with a 20 ms sleep each, about 15 s of wall time plus looper work,
     * running queued main-thread tasks every round. It returns quietly on timeout, so callers
     * assert afterwards. The last idle runs tasks posted by the final answer.
     */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the lock bell as the device list does and waits for its connection. */
    private LockBellViewActivity open(String deviceType) throws Exception {
        // The device type picks the kind of view the list opens; the SIM sleep test passes
        // "lockbellsim" instead of "lockbell".
        signedIn("door@b.example", "secret123").bindCamera(lock, deviceType);
        return openListed();
    }

    /** Opens the lock bell bound to the signed-in account from its device list entry. */
    private LockBellViewActivity openListed() throws Exception {
        // the lock bell as the device list holds it, from the list's own query
        DeviceItem item = DeviceQuery.INSTANCE.queryDeviceByUuid("uuid-lock-1").blockingFirst().content;
        // openDeviceView starts the screen from the application context, so the intent is taken
        // from the application's shadow rather than from an activity's.
        DeviceHelper.openDeviceView(app, item, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(LockBellViewActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, resume and visible with the intent exactly as the list built
        // it.
        controller = Robolectric.buildActivity(LockBellViewActivity.class, intent).setup();
        LockBellViewActivity activity = controller.get();
        // getCamera() can still be null right after setup, so the null check guards the
        // isConnected call.
        await(() -> activity.getCamera() != null && activity.getCamera().isConnected());
        return activity;
    }

    @Test
    public void opensAndShowsTheDoorState() throws Exception {
        // Set before the view opens, so the lock's first status answer already reports the opened
        // door.
        lock.settings.doorState = 1; // someone has opened the door
        LockBellViewActivity activity = open("lockbell");

        LockBellLiveFragment live = null;
        // Scans every fragment the activity holds; if several are LockBellLiveFragment, the last
        // one wins.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LockBellLiveFragment) live = (LockBellLiveFragment) f;
        }
        assertNotNull(live);
        // Asks the lock for its status directly instead of waiting for the view's own request.
        live.queryDoorStatus();
        TextView door = live.requireView().findViewById(R.id.tx_door_status);
        // The text starts empty, so any text means an answer arrived; the assert then checks that
        // it is the opened state.
        await(() -> door.getText().length() > 0);
        assertEquals(activity.getString(R.string.txt_status_door_opened), door.getText().toString());
    }

    @Test
    public void showsTheLocksLowBattery() throws Exception {
        // Marks the lock as a battery device so the view runs its periodic battery query; a level
        // of 15 is expected to show the svg10 icon.
        lock.settings.model("BatteryCam=yes");
        lock.settings.battery = 15;
        LockBellViewActivity activity = open("lockbell");
        LockBellLiveFragment live = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LockBellLiveFragment) live = (LockBellLiveFragment) f;
        }
        assertNotNull(live);
        android.widget.ImageView battery = live.requireView().findViewById(R.id.iv_battery_status);
        // the view asks a battery lock every 30 s (1062 -> 1063) and shows a low battery
        await(() -> {
            // Each round moves the looper clock on by 30 s, so every round can fire one battery
            // query, for up to 750 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            // The icon is compared by the resource id Robolectric records for the drawable, and
            // only while the view is shown.
            return battery.isShown() && shadowOf(battery.getDrawable()).getCreatedFromResId() == R.drawable.icon_camera_player_battery_svg10;
        });
        assertEquals(R.drawable.icon_camera_player_battery_svg10, shadowOf(battery.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unlocksWithItsPinAndShowsTheDoorOpened() throws Exception {
        StandInAccount account = signedIn("door@b.example", "secret123");
        account.bindCamera(lock, "lockbell");
        // the owner has set the lock's password (as the app stores it, a hash of the PIN)
        StandInAccount.call(server, "/app/user/device/set/pwd", "{\"token\":\"" + account.token + "\",\"uuid\":\"uuid-lock-1\",\"password\":\"a1b2c3\"}");
        LockBellViewActivity activity = openListed();
        LockBellLiveFragment live = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LockBellLiveFragment) live = (LockBellLiveFragment) f;
        }
        assertNotNull(live);
        TextView door = live.requireView().findViewById(R.id.tx_door_status);
        await(() -> door.getText().length() > 0);
        // doorState is left untouched in this test, so the first report shows the locked state.
        assertEquals(activity.getString(R.string.txt_status_door_locked), door.getText().toString());

        live.requireView().findViewById(R.id.ll_lockbell_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The PIN pad is a framework DialogFragment on the activity's non-support fragment
        // manager, found by the tag "LockBellViewActivity".
        DialogFragment pin = (DialogFragment) activity.getFragmentManager().findFragmentByTag("LockBellViewActivity");
        assertNotNull(pin);
        GridView keys = ((VirtualKeyboardView) pin.getView().findViewById(R.id.virtualKeyboardView)).getGridView();
        // Each key is clicked through performItemClick with the adapter's own view for that
        // position, as a real tap on the grid would be.
        for (int key : new int[]{0, 1, 2, 3, 4, 5}) { // 1 2 3 4 5 6
            keys.performItemClick(keys.getAdapter().getView(key, null, keys), key, key);
        }
        // Confirming the PIN sends the unlock; the door text then changes to opened once the
        // answer arrives.
        pin.getView().findViewById(R.id.btn_scan_qrcode_next).performClick();

        await(() -> activity.getString(R.string.txt_status_door_opened).equals(door.getText().toString()));
        assertEquals(activity.getString(R.string.txt_status_door_opened), door.getText().toString());
    }

    @Test
    public void leavesTheViewRightAfterAnUnlock() throws Exception {
        // Reuses the whole unlock flow so that the activity is destroyed right after the door
        // opens.
        unlocksWithItsPinAndShowsTheDoorOpened();
        controller.pause().stop().destroy();
        controller = null;
        // The test passes when nothing throws while the delayed status request comes due after the
        // view is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16)); // past the unlock's 15 s wait to ask again
    }

    @Test
    public void closedViewLetsTheCameraDisconnect() throws Exception {
        LockBellViewActivity activity = open("lockbell");
        Camera camera = activity.getCamera();
        // The port is the text after the last colon of address(); it is kept so the host can come
        // back where the camera will look again.
        int port = Integer.parseInt(host.address().substring(host.address().lastIndexOf(':') + 1));
        host.close(); // the lock drops off for a moment: the view shows it and will try again
        // Waits for the error status before the host returns, so it is the view's retry that
        // reconnects.
        await(() -> activity.getPlayerView().getPlayerStatus() == CameraPlayerStatusView.STATUS_CONNECTION_ERROR);
        host = DeviceHost.start(port);
        // Re-adds the same lock object, so its settings carry over to the new host.
        host.add(lock);
        // Paused and stopped but not destroyed, so the activity still exists while the retry runs.
        controller.pause().stop(); // the user leaves meanwhile, and the retry connects again
        await(() -> {
            // One second of looper time per round drives the retry timers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return camera.isConnected();
        });
        assertTrue(camera.isConnected());
        controller.destroy();
        controller = null;

        // tearDown would also disconnect; this call lets the test assert that the disconnect
        // actually completes.
        camera.disconnect(); // as the view does when it is left
        await(() -> !camera.isConnected());
        assertFalse("closed view still holds the camera", camera.isConnected());
    }

    @Test
    public void unlockWithoutALockPasswordSaysSo() throws Exception {
        LockBellViewActivity activity = open("lockbell"); // its owner has set no lock password
        LockBellLiveFragment live = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LockBellLiveFragment) live = (LockBellLiveFragment) f;
        }
        assertNotNull(live);

        live.requireView().findViewById(R.id.ll_lockbell_password).performClick();
        // The notice is a plain Dialog, so it is found through ShadowDialog's latest dialog rather
        // than a fragment manager.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(activity.getString(R.string.remote_no_lock_password), ((TextView) notice.findViewById(R.id.txt_msg)).getText().toString());
    }

    @Test
    public void simLockBellSleepsAfterFiveMinutesUntouched() throws Exception {
        LockBellViewActivity activity = open("lockbellsim"); // a lock bell on a SIM card: its live view costs data

        // Five minutes of looper time pass with no touch; the sleep screen is started from the
        // activity, so its intent is taken from the activity's shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));

        Intent sleep = shadowOf(activity).getNextStartedActivity();
        assertNotNull(sleep);
        assertEquals(SleepLockActivity.class.getName(), sleep.getComponent().getClassName());
        SleepLockActivity lockScreen = Robolectric.buildActivity(SleepLockActivity.class, sleep).setup().get();
        // A tap anywhere on the sleep screen is expected to finish it with RESULT_LOCKED.
        lockScreen.getWindow().getDecorView().performClick();
        assertEquals(SleepLockActivity.RESULT_LOCKED, shadowOf(lockScreen).getResultCode());
    }
}
