package com.tg.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.feature.device.query.DeviceQuery;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.activity.account.ReportDeviceLogsActivity;
import com.tg.app.helper.DeviceHelper;
import com.tg.data.bean.DeviceItem;
import com.tg.loginex.helper.LoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.httplog.HttpLogInterceptor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric: the Application named in the manifest, then the launcher
 * screen or the screen named by -Dscreen=class.Name; prints its view tree and writes a PNG
 * (-Dpng=path, target/screen.png by default). -Dhub=url stores the stand-in server as the hub
 * setting, with the terms accepted as on an earlier start, and starts the app again to read it.
 * -Daccount=name -Dpassword=pwd store a remembered login as the login screen leaves it, with the
 * developer tools' HTTP capture switched on; the launcher then logs in with it by itself, as on a
 * later start, before the screen named by -Dscreen= opens (e.g. the captured calls).
 * -Ddevice=uuid takes that camera from the logged-in account's device list (with -Daccount=) and
 * opens it as a tap in the list does; the PNG holds the picture its player shows. With -Dscreen=
 * too, that screen opens with the device's entry (e.g. its settings). -Dhub= also
 * points the device-log report's upload at the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {TextureContent.SurfaceShadow.class, TextureContent.TextureViewShadow.class})
public class StartApp {

    @Test
    public void startsAndShowsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        String hub = System.getProperty("hub", "");
        // the system's part of binding: services the screens bind are created, as on a phone
        System.setProperty("robolectric.bindRealServices", "true");
        String account = System.getProperty("account", "");
        if (!hub.isEmpty()) {
            PreferenceUtils.putString(app, HostConfig.PREF_HUB_URL, hub);
            PreferenceUtils.putBoolean(app, "pre_protocol", true);
            PreferenceUtils.putString(app, ReportDeviceLogsActivity.PREF_LOG_UPLOAD_URL, hub + "/device_log_upload.php");
        }
        if (!account.isEmpty()) {
            PreferenceUtils.putString(app, "pre_username", account);
            LoginHelper.savePassword(System.getProperty("password", ""));
            PreferenceUtils.putBoolean(app, "pre_auto_login", true);
            HttpLogInterceptor.setEnabled(app, true);
        }
        if (!hub.isEmpty() || !account.isEmpty()) app.onCreate();
        if (!account.isEmpty()) {
            // the hub's answer is in before the login, as on a phone started before
            idleUntil(() -> PreferenceUtils.containsKey(app, HostConfig.PREF_WEBSOCKET_URL));
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            @SuppressWarnings("unchecked")
            Activity launcher = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
            idleUntil(launcher::isFinishing);
            Intent next = shadowOf(launcher).getNextStartedActivity();
            System.out.println("Auto-login: " + (next == null ? "none" : "opens " + next.getComponent().getClassName()));
        }
        String screen = System.getProperty("screen", "");
        String device = System.getProperty("device", "");
        Intent intent;
        if (!device.isEmpty()) {
            // the device list's own query, as the list holds the device when it is tapped
            RxResponse<DeviceItem> listed = DeviceQuery.INSTANCE.queryDeviceByUuid(device).blockingFirst();
            assertTrue("not in the account's device list: " + device + " (" + listed.errorMsg + ")", listed.isSuccess);
            DeviceItem item = listed.content;
            CameraHub.getInstance().init(app);
            if (screen.isEmpty()) {
                DeviceHelper.openDeviceView(app, item, 1);
                intent = shadowOf(app).getNextStartedActivity();
                screen = intent.getComponent().getClassName();
            } else {
                // a screen the device's list entry is handed to, as the list's settings button does
                intent = new Intent().setClassName(app, screen).putExtra("ext_device_info", item);
            }
        } else if (screen.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("no launcher activity in the manifest", intent);
            screen = intent.getComponent().getClassName();
        } else {
            intent = new Intent().setClassName(app, screen);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // The clock moves on with real time (paced video frames come due); shown TextureViews get
        // their surfaces as a window gives them.
        for (int i = 0; i < (device.isEmpty() ? 50 : 250); i++) {
            TextureContent.give(root);
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        System.out.println("Screen: " + screen);
        print(root, "");
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        TextureContent.drawInto(root, bitmap);
        File png = new File(System.getProperty("png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" id=").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" id=").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            line.append(" text=\"").append(((TextView) view).getText()).append('"');
            CharSequence hint = ((TextView) view).getHint();
            if (hint != null) line.append(" hint=\"").append(hint).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) line.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
