package com.tg.app.activity.device.add;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.module.core.wifi.scan.AccessPointScanImpl;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.tg.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adddevice.AddDeviceStore;

/**
 * Choosing how to add: camera, then Wi-Fi, then "scan the code on the device" leads to the adding
 * screen in QR mode, and the add record notes the user and the way chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceChooseTest {

    @Test
    public void wifiCameraByQrCodeOpensTheQrAddingScreen() {
        WifiScanHolder.setInstance(new AccessPointScanImpl()); // as the app's start does
        PreferenceUtils.putInt(RuntimeEnvironment.getApplication(), "pre_user_id", 10001);

        AddChooseActivity choose = Robolectric.buildActivity(AddChooseActivity.class).setup().get();
        choose.findViewById(R.id.rel_add_wifi).performClick();
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(AddWifiChooseActivity.class.getName(), next.getComponent().getClassName());

        AddWifiChooseActivity wifiOr4g = Robolectric.buildActivity(AddWifiChooseActivity.class, next).setup().get();
        wifiOr4g.findViewById(R.id.rel_add_wifi).performClick();
        next = shadowOf(wifiOr4g).getNextStartedActivity();
        assertEquals(AddWifiDeviceActivity.class.getName(), next.getComponent().getClassName());

        AddWifiDeviceActivity way = Robolectric.buildActivity(AddWifiDeviceActivity.class, next).setup().get();
        way.findViewById(R.id.qrcode_add_rel).performClick();
        next = shadowOf(way).getNextStartedActivity();
        assertEquals(AddFragmentTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AddFragmentTabActivity.ADD_TYPE_QR, next.getIntExtra(AddFragmentTabActivity.EXTRA_ADD_DEVICE_TYPE, 0));
        assertEquals("wifi_device_scan", AddDeviceStore.getInstance().getDeviceInfo().source);
        assertEquals("10001", AddDeviceStore.getInstance().getDeviceInfo().preUserId);
    }
}
