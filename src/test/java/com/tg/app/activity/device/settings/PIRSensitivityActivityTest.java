/*
 * Tests the PIR screen once the app has stored the device's feature list. The test asks the camera
 * for the feature list with a 32804 request, catches the 32805 reply in a camera listener, parses
 * it with fastjson into a DeviceFeature and stores that under the rule's UUID. It then opens the
 * screen with level 2. The screen must show the extra rows and check row 1. Tapping row 0 must set
 * level 3 on the device and move the check to row 0.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.appbase.custom.base.DeviceFeatureSettings;
import com.appbase.custom.base.SettingData;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.tg.app.R;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Detection and alarms: the device's feature list, parsed and stored by the app, decides which
 * rows the PIR screen shows; the screen checks the device's level and sets a new one on it.
 */
@RunWith(RobolectricTestRunner.class)
public class PIRSensitivityActivityTest {
    /**
     * Each test method gets its own rule, so the stored level and camera start fresh.
     */
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule();

    @Test
    public void showsAndSetsDevicePirLevel() throws Exception {
        rule.device.settings.pir = 2;
        // ObjectBox is set up before DeviceFeatureObjectBox is used below.
        ObjectBoxUtil.init(RuntimeEnvironment.getApplication());
        AtomicReference<byte[]> featureReply = new AtomicReference<>();
        // A count of 1 lets the first matching reply release the wait. Other reply types are
        // ignored by the listener.
        CountDownLatch replied = new CountDownLatch(1);
        // The listener is registered before the request is sent, so the reply cannot arrive
        // unseen.
        rule.camera.registerICameraListener(new OnICameraListener() {
            @Override
            public void receiveIOCtrlData(int type, byte[] data) {
                if (type == 32805) {
                    featureReply.set(data);
                    replied.countDown();
                }
            }

            @Override
            public void receiveUpdateConnectStates(int state) {
            }
        });
        rule.camera.sendIOCtrl(32804, new byte[4]);
        // If no reply arrives within 15 s, the await returns false and the test fails here.
        assertTrue("no feature reply", replied.await(15, TimeUnit.SECONDS));
        DeviceFeature feature = DeviceFeature.newDeviceFeature(
                JSON.parseObject(featureReply.get(), DeviceFeatureSettings.DeviceFeatureSettingsResp.class));
        // The stored feature is keyed by this UUID, the same one the screen is opened with.
        feature.uuid = SettingsDeviceRule.UUID;
        DeviceFeatureObjectBox.getDeviceFeature().put(feature);

        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.uuid = SettingsDeviceRule.UUID;
        info.pir = rule.device.settings.pir;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PIRSensitivityActivity.class)
                .putExtra("settings_ext_device_info", info);
        PIRSensitivityActivity activity = Robolectric.buildActivity(PIRSensitivityActivity.class, intent).setup().get();
        ListView modes = activity.findViewById(R.id.settings_list_mode);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.rl_video_times).getVisibility());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.rl_video_limpid).getVisibility());
        // Level 2 shows as row 1 being checked.
        assertEquals(1, ((SettingData) modes.getAdapter().getItem(1)).getFlag());

        modes.performItemClick(null, 0, 0);
        // Row 0 stands for level 3.
        SettingsDeviceRule.await("PIR level not set on the device", () -> rule.device.settings.pir == 3);
        SettingsDeviceRule.await("high not checked", () -> ((SettingData) modes.getAdapter().getItem(0)).getFlag() == 1);
        // The old choice is unchecked once the new one is checked.
        assertEquals(0, ((SettingData) modes.getAdapter().getItem(1)).getFlag());
    }
}
