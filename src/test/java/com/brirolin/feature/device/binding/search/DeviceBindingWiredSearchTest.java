package com.brirolin.feature.device.binding.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.feature.device.binding.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.device.DeviceLanAnnouncer;
import stubs.device.StandInDevice;

/**
 * The wired binding step: the LAN search hears the stand-in camera's reply on UDP 7998, lists its
 * serial, and the one picked goes back to the chain.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindingWiredSearchTest {

    @Test
    public void wiredCameraOnTheLanIsFoundAndHandedBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DhcpInfo lan = new DhcpInfo();
        // DhcpInfo stores the first octet in the low byte, so 0x7F at the right-hand end is the
        // leading 127.
        lan.ipAddress = 0x0100007F; // 127.0.0.1
        lan.netmask = 0x000000FF;   // 255.0.0.0
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(lan);
        StandInDevice camera = new StandInDevice("P2P-LAN-0401", "CAM000000401", "pw0401", false, System.currentTimeMillis());
        // The try block closes the announcer and frees UDP 7998 even when an assertion fails.
        try (DeviceLanAnnouncer ignored = DeviceLanAnnouncer.start(camera, "127.0.0.1", 7998)) {
            ActivityController<DeviceBindingWiredSearchActivity> controller = Robolectric.buildActivity(DeviceBindingWiredSearchActivity.class).setup();
            Activity screen = controller.get();
            RecyclerView list = screen.findViewById(R.id.list);
            // The reply comes in on another thread, so up to 200 rounds (about 4 s of sleeping)
            // idle the main looper until the list has an entry.
            for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Measure and layout come before findViewHolderForAdapterPosition, which only sees
            // laid-out holders.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            assertEquals(1, list.getAdapter().getItemCount());
            list.findViewHolderForAdapterPosition(0).itemView.performClick();

            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            // The serial handed back is the camera's second constructor argument, not its P2P id.
            assertEquals("CAM000000401", shadowOf(screen).getResultIntent().getStringExtra("param_searched_device_identity"));
            // The screen is destroyed while the announcer is still open, inside the try block.
            controller.destroy();
        }
    }
}
