package com.tg.app.activity.device.settings;

import android.content.Intent;

import com.tg.app.R;
import com.tg.data.bean.DeviceSettingsInfo;
import com.zaldefen.view.SettingItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.Assert.assertTrue;

/**
 * Detection and alarms: motion detection shows the sensitivity the device holds (806 -> 807) and
 * sets the chosen one on it (804).
 */
@RunWith(RobolectricTestRunner.class)
public class MotionDetectionActivityTest {
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule();

    private int deviceSensitivity() {
        return ByteBuffer.wrap(rule.device.settings.motion).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
    }

    @Test
    public void showsAndSetsSensitivity() throws Exception {
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.uuid = SettingsDeviceRule.UUID;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MotionDetectionActivity.class)
                .putExtra("settings_ext_device_info", info)
                .putExtra("camera_ext_uuid", SettingsDeviceRule.UUID);
        MotionDetectionActivity screen = Robolectric.buildActivity(MotionDetectionActivity.class, intent).setup().get();
        SettingItemView middle = screen.findViewById(R.id.motion_detection_middle);
        SettingsDeviceRule.await("device sensitivity not shown", middle::isChecked);

        screen.findViewById(R.id.motion_detection_high).performClick();

        SettingsDeviceRule.await("sensitivity not set on the device", () -> deviceSensitivity() == 5);
        assertTrue(((SettingItemView) screen.findViewById(R.id.motion_detection_high)).isChecked());
    }
}
