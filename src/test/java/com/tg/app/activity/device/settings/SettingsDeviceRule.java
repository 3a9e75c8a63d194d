package com.tg.app.activity.device.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.appbase.custom.base.DeviceFeatureSettings;
import com.appbase.custom.base.ServiceBought;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.feature.device.query.DeviceQuery;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.activity.device.DeviceSettingsActivity;
import com.tg.app.camera.Camera;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.data.bean.DeviceItem;
import com.tg.data.media.OnICameraListener;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import api.ApiUrl;
import api.RetrofitClient;
import stubs.device.DeviceHost;
import stubs.device.StandInDevice;
import stubs.server.StandInAccount;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A stand-in camera on this machine, bound on a stand-in server to an account the app is signed
 * in to, and the app's connected Camera for it, made by CameraHub from the device list's entry as
 * the list makes it, for the settings screens to find by uuid.
 */
public class SettingsDeviceRule extends ExternalResource {
    static final String UUID = "uuid-settings-1";
    private static final List<ActivityController<DeviceSettingsActivity>> HUBS = new ArrayList<>();

    DeviceHost host;
    public StandInDevice device;
    Camera camera;
    StandInServer server;
    /** The device list's entry of the rule's camera. */
    static DeviceItem listed;
    private final String deviceType;
    private final String[] model;

    public SettingsDeviceRule() {
        this("camera");
    }

    /** A camera of this type, started as a model: key=value features and power=battery|solar. */
    public SettingsDeviceRule(String deviceType, String... model) {
        this.deviceType = deviceType;
        this.model = model;
    }

    @Override
    protected void before() throws Throwable {
        host = DeviceHost.start(0);
        device = host.add(new StandInDevice("TGPP-000456-SETS", UUID, "view-pass", false, System.currentTimeMillis()));
        for (String keyValue : model) {
            device.settings.model(keyValue);
        }
        System.setProperty("standin.device", host.address());
        Context context = RuntimeEnvironment.getApplication();
        // The app's start makes these hold the application; screens read resources through them.
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        ObjectBoxUtil.init(context);
        CameraHub.getInstance().init(context);
        server = StandInServer.start(0);
        // where the app's host settings point it, as the app start reads them
        PreferenceUtils.putString(context, HostConfig.PREF_HUB_URL, server.url());
        PreferenceUtils.putString(context, HostConfig.PREF_HOST_URL, server.url());
        ApiUrl.host = server.url();
        RetrofitClient.reset();
        StandInAccount owner = StandInAccount.register(server, "hall@s.example", "secret1");
        owner.bindCamera(device, deviceType);
        HttpConfigurations.getInstance().setUserToken(owner.token);
        // the account's own device, as the device list's own query holds it
        RxResponse<DeviceItem> query = DeviceQuery.INSTANCE.queryDeviceByUuid(UUID).blockingFirst();
        assertTrue("device list: " + query.errorMsg, query.isSuccess);
        listed = query.content;
        camera = CameraHub.getInstance().createCamera(DeviceItem.createBasicDevice(listed));
        CountDownLatch connected = new CountDownLatch(1);
        OnICameraListener listener = new OnICameraListener() {
            @Override
            public void receiveIOCtrlData(int type, byte[] data) {
            }

            @Override
            public void receiveUpdateConnectStates(int state) {
                if (state == Camera.CONNECTION_STATE_CONNECTED) {
                    connected.countDown();
                }
            }
        };
        camera.registerICameraListenerAndConnect(listener);
        assertTrue("camera did not connect", connected.await(15, TimeUnit.SECONDS));
        camera.unregisterICameraListener(listener);
    }

    @Override
    protected void after() {
        closeHubs();
        camera.clearListener();
        camera.disconnect();
        // the next test's camera of this uuid may be of another model (a low-power one's login rewrites its password)
        CameraHub.getInstance().removeCamera(camera);
        try {
            host.close();
        } catch (Exception ignored) {
        }
        HttpConfigurations.getInstance().setUserToken(null);
        RetrofitClient.reset();
        server.close();
    }

    /**
     * Opens the device's settings hub from the device list's entry, taps the row and returns the
     * screen it starts.
     */
    static Intent fromHub(int row) throws InterruptedException {
        return fromHub(row, started -> true);
    }

    /**
     * As above, tapping again until the hub (still reading the device) starts a screen that
     * passes ready.
     */
    static Intent fromHub(int row, Predicate<Intent> ready) throws InterruptedException {
        return fromHub(hub(listed), row, ready);
    }

    /** As above, on an open hub. */
    static Intent fromHub(DeviceSettingsActivity hub, int row, Predicate<Intent> ready) throws InterruptedException {
        Intent[] started = new Intent[1];
        await("hub row started nothing ready", () -> {
            hub.findViewById(row).performClick();
            started[0] = shadowOf(hub).getNextStartedActivity();
            return started[0] != null && ready.test(started[0]);
        });
        return started[0];
    }

    /**
     * The settings hub of a device bound on the server to a new account, logged in in the app as
     * its owner.
     */
    static DeviceSettingsActivity ownHub(StandInServer server, String uuid) throws Exception {
        StandInAccount owner = StandInAccount.register(server, "owner-" + uuid + "@s.example", "secret1");
        long id = owner.bind(uuid, "camera");
        HttpConfigurations.getInstance().setUserToken(owner.token);
        return hub(id, uuid, uuid);
    }

    /**
     * The settings hub of the account's own device, as the device list hands it on (the P2P id
     * only where the hub must make the camera itself).
     */
    static DeviceSettingsActivity hub(long id, String uuid, String p2pId) {
        DeviceItem item = new DeviceItem();
        item.uuid = uuid;
        item.id = id;
        item.name = "Hall";
        item.p2p_id = p2pId;
        item.attrs = "{\"protocol\":\"ppcs\"}";
        item.bind_type = 1;
        item.is_open = 1;
        item.is_online = 1;
        return hub(item);
    }

    /** The settings hub of a device as the device list hands it on. */
    static DeviceSettingsActivity hub(DeviceItem item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity.class)
                .putExtra("ext_device_info", item);
        ActivityController<DeviceSettingsActivity> hub = Robolectric.buildActivity(DeviceSettingsActivity.class, intent).setup();
        HUBS.add(hub);
        return hub.get();
    }

    /**
     * Closes the hubs a test opened: the app looks its open hub up by name, so none may outlive
     * its test.
     */
    static void closeHubs() {
        for (ActivityController<DeviceSettingsActivity> hub : HUBS) {
            hub.pause().stop().destroy();
        }
        HUBS.clear();
    }

    /**
     * Taps the view and opens the screen the tap started.
     */
    static <T extends Activity> T tap(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** The server's answer to a call about the rule's camera ({uuid}), as its owner asks. */
    Object ask(String path) {
        try {
            return StandInAccount.call(server, path, "{\"token\":\"" + HttpConfigurations.getInstance().getUserToken() + "\",\"uuid\":\"" + UUID + "\"}");
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    /**
     * Runs the main looper until condition holds (replies arrive on the camera's thread).
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The live screen of this camera as a device of the given type, with the features the app
     * keeps of it from an earlier connection.
     */
    CameraViewActivity openLiveView(String name, String deviceType) {
        DeviceItem item = new DeviceItem();
        item.uuid = UUID;
        item.name = name;
        item.device_type = deviceType;
        item.is_online = 1;
        item.server_bought = new ServiceBought();
        return openLiveView(item);
    }

    /** The live screen of this device as the given list entry has it. */
    CameraViewActivity openLiveView(DeviceItem item) {
        DeviceFeatureObjectBox.init(RuntimeEnvironment.getApplication());
        DeviceFeatureSettings.DeviceFeatureSettingsResp resp = new DeviceFeatureSettings.DeviceFeatureSettingsResp();
        resp.uuid = UUID;
        resp.feature = new HashMap<>(device.settings.features);
        DeviceFeature feature = DeviceFeature.newDeviceFeature(resp);
        feature.uuid = UUID;
        DeviceFeatureObjectBox.getDeviceFeature().put(feature);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraViewActivity.class).putExtra("ext_device_info", item);
        return Robolectric.buildActivity(CameraViewActivity.class, intent).setup().get();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
