/*
 * Drives the add-device flow from the home screen into the binding screens and checks where it
 * ends. openMoreWays walks from the home list's add button, through the scan screen and its
 * scanner, to the choose screen, and asserts that the more-ways button opens the distribution
 * screen. Each later step is reached through a router activity: step builds the router from the
 * launched intent and then the screen it forwards to, and handBack returns that screen's result to
 * the router. One test feeds a scanned code and follows the steps until the server holds the
 * device. The other walks three levels of the type list.
 */
package com.tg.app.activity.device.add;

import static com.tg.app.activity.device.add.AddDeviceChooseTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.ai.core.router.core.RouterResultActivity;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.feature.device.binding.configure.DeviceBindingDirectlyConfigureActivity;
import com.brirolin.feature.device.binding.group.DeviceBindingTypeDistributionActivity;
import com.brirolin.feature.device.binding.prepare.DeviceBindingPrepareActivity;
import com.brirolin.feature.device.binding.qrcode.DeviceBindingQrcodeDistributionActivity;
import com.brirolin.feature.device.binding.result.DeviceBindingNameConfigureActivity;
import com.brirolin.module.core.wifi.scan.AccessPointScanImpl;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.brirolin.module.qrcode.scan.CameraFrames;
import com.brirolin.module.qrcode.scan.QrCodeRecognitionView;
import com.brirolin.module.qrcode.scan.QrcodeScanActivity;
import com.tg.app.R;
import com.tg.app.activity.device.HomeTestBase;
import com.tg.app.qrcode.ZXingView;

import java.net.ServerSocket;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * The binding flow from the home screen: "+", the scanner's "no code found", then "More ways to add
 * a device". The phone reads the code on a 4G camera's label, the server names
 * its type, and the prepare, bind and naming steps follow, with the camera bound on the server;
 * or the other ways list the device types, and a way picked there starts its steps.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceMoreWaysTest extends HomeTestBase {

    /**
     * The flow's built-in guide pictures live on outside hosts: their loads go to a port on this
     * machine that nothing serves, and fail there.
     */
    @Before
    public void noOutsideHosts() throws Exception {
        // Port 0 lets the system pick a free port, and the try closes the socket at once. The
        // proxy properties therefore name a port where nothing listens, so connections through the
        // proxy are refused.
        try (ServerSocket unused = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(unused.getLocalPort()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(unused.getLocalPort()));
        }
    }

    @After
    public void proxyBack() {
        // The proxy settings are JVM-wide system properties. Clearing them keeps later tests in
        // the same JVM from sending traffic to the dead port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** Taps from the home screen to the binding flow's first screen. */
    private Activity openMoreWays() throws Exception {
        openHome();
        WifiScanHolder.setInstance(new AccessPointScanImpl()); // as the app's start does
        Camera.CameraInfo back = new Camera.CameraInfo(); // the phone's camera, for the scanners
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The add button launches the scan screen. started returns that launch intent so the real
        // activity can be built from it.
        home.findViewById(R.id.btn_device_list_item_add_list).performClick();
        Intent next = started(home, ScanQrcodeActivity.class, Duration.ofMillis(100));
        ScanQrcodeActivity scan = Robolectric.buildActivity(ScanQrcodeActivity.class, next).setup().get();
        // The scan screen opens the shared scanner for a result. The test builds the scanner from
        // that pending intent because Robolectric does not start it.
        QrcodeScanActivity scanner = Robolectric.buildActivity(QrcodeScanActivity.class,
                shadowOf(scan).getNextStartedActivityForResult().intent).setup().get();
        // The "no code found" link on the scanner leads to the choose screen.
        scanner.findViewById(com.brirolin.module.qrcode.biz.R.id.text_nofind_uuid).performClick();
        AddChooseActivity choose = Robolectric.buildActivity(AddChooseActivity.class,
                started(scanner, AddChooseActivity.class, Duration.ofMillis(100))).setup().get();
        choose.findViewById(R.id.add_choose_btn_more_ways).performClick();
        next = shadowOf(choose).getNextStartedActivity();
        // The test fails here if the more-ways button targets any screen other than the
        // distribution one.
        assertEquals(DeviceBindingQrcodeDistributionActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceBindingQrcodeDistributionActivity.class, next).setup().get();
    }

    /** The step the chain opened from this screen through the router, set up; its holder in [0]. */
    private static Activity step(Activity from, Class<? extends Activity> screen, Activity[] holder) throws Exception {
        // The router is only created, not set up, because its next started activity is all the
        // test needs. It is kept in holder[0] so that handBack can later deliver the step's result
        // to it.
        holder[0] = Robolectric.buildActivity(RouterResultActivity.class,
                started(from, RouterResultActivity.class, Duration.ofMillis(100))).create().get();
        Intent opened = shadowOf(holder[0]).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    private static void handBack(Activity holder, Activity step) {
        // This stands in for the system returning a finished activity's result. The step's own
        // intent identifies the request, and its result code and data go to the router, which lets
        // the chain open its next step.
        shadowOf(holder).receiveResult(step.getIntent(), shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
    }

    @Test
    public void scannedDeviceCodeBindsTheCamera() throws Exception {
        Activity distribution = openMoreWays();
        // Registers the device with this uuid and type on the test server, so the scanned code can
        // be resolved to a known type.
        call("/stand-in/device/made", "{\"uuid\":\"SIM000000901\",\"device_type\":\"sim_camera\"}");
        QrCodeRecognitionView scanner = distribution.findViewById(com.brirolin.feature.device.binding.R.id.qr_code_scan);
        // The uuid is fed as a camera frame to the ZXing view inside the recognition view, which
        // is its first child.
        CameraFrames.show((ZXingView) scanner.getChildAt(0), "SIM000000901"); // the code on its label

        Activity[] holder = new Activity[1];
        Activity prepare = step(distribution, DeviceBindingPrepareActivity.class, holder);
        // Tapping next sets the prepare step's result. Handing that result back moves the chain on
        // to the configure step.
        prepare.findViewById(com.brirolin.feature.device.binding.R.id.next).performClick();
        handBack(holder[0], prepare);

        Activity configure = step(distribution, DeviceBindingDirectlyConfigureActivity.class, holder);
        // The configure step finishes without user input. A binding result of 1, against the
        // default of 0, shows that it reported binding done.
        await(configure::isFinishing);
        assertEquals(1, shadowOf(configure).getResultIntent().getIntExtra("param_device_binding_result", 0));
        handBack(holder[0], configure);

        step(distribution, DeviceBindingNameConfigureActivity.class, holder);
        // Reaching the naming step is not enough on its own. The detail query, made with the
        // signed-in user's token, confirms that the server holds the bound device.
        JSONObject detail = call("/app/device/detail", "{\"token\":\"" + HttpConfigurations.getInstance().getUserToken()
                + "\",\"uuid\":\"SIM000000901\"}").getJSONObject("data");
        assertEquals("SIM000000901", detail.getString("uuid"));
    }

    @Test
    public void otherWaysListTheTypesAndAWayStartsItsSteps() throws Exception {
        Activity distribution = openMoreWays();
        // Each tap on a row opens a new instance of the same type-list activity for the next
        // level: type, then model, then way.
        distribution.findViewById(com.brirolin.feature.device.binding.R.id.other_binding_type).performClick();
        Activity types = Robolectric.buildActivity(DeviceBindingTypeDistributionActivity.class,
                shadowOf(distribution).getNextStartedActivity()).setup().get();
        tapRow(types, 0); // cameras
        types = Robolectric.buildActivity(DeviceBindingTypeDistributionActivity.class,
                shadowOf(types).getNextStartedActivity()).setup().get();
        tapRow(types, 1); // 4G cameras
        types = Robolectric.buildActivity(DeviceBindingTypeDistributionActivity.class,
                shadowOf(types).getNextStartedActivity()).setup().get();
        tapRow(types, 1); // wired

        // Picking a way at the last level starts the router chain. The prepare step receives the
        // chosen way as its bind-type extra.
        Activity prepare = step(types, DeviceBindingPrepareActivity.class, new Activity[1]);
        assertEquals("way_wired", prepare.getIntent().getStringExtra("param_bind_type"));
    }

    private static void tapRow(Activity types, int position) {
        RecyclerView list = types.findViewById(com.brirolin.feature.device.binding.R.id.list);
        // Without an explicit measure and layout the RecyclerView binds no rows, so
        // findViewHolderForAdapterPosition would return null. A fixed 1080 by 1920 area is enough
        // to lay out rows 0 and 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
