package com.tg.app.activity.device.settings;

import android.content.Intent;

import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.tg.app.R;
import com.zaldefen.view.SettingItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Detection and alarms: motion detection shows the sensitivity the device holds (806 -> 807) and
 * sets the chosen one on it (804); the detection content shows the camera's (798 -> 799, asked once
 * the alarm reports motion events, 810 -> 811) and is set on it (796) without "Setting failed".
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
        rule.device.settings.features.put("MD-Capabilities", "sensitivity");
        // opened from the hub once it has read the camera's features, as a tap there does
        Intent intent = SettingsDeviceRule.fromHub(R.id.rl_settings_motion_detection,
                started -> DeviceFeatureObjectBox.queryDeviceFeature(SettingsDeviceRule.UUID) != null);
        MotionDetectionActivity screen = Robolectric.buildActivity(MotionDetectionActivity.class, intent).setup().get();
        SettingItemView middle = screen.findViewById(R.id.motion_detection_middle);
        SettingsDeviceRule.await("device sensitivity not shown", middle::isChecked);
        assertTrue(middle.isShown());
        // no microphone: the AI filter's group hides its rows
        assertFalse(screen.findViewById(R.id.pir_sensitivity_on).isShown());

        screen.findViewById(R.id.motion_detection_high).performClick();

        SettingsDeviceRule.await("sensitivity not set on the device", () -> deviceSensitivity() == 5);
        assertTrue(((SettingItemView) screen.findViewById(R.id.motion_detection_high)).isChecked());
    }

    @Test
    public void showsAndSetsDetectionContent() throws Exception {
        rule.device.settings.features.put("MD-Capabilities", "sensitivity");
        rule.device.settings.features.put("Cap-Defence", "0x08");
        rule.device.settings.motionContent = 0;
        Intent intent = SettingsDeviceRule.fromHub(R.id.rl_settings_motion_detection,
                started -> DeviceFeatureObjectBox.queryDeviceFeature(SettingsDeviceRule.UUID) != null);
        MotionDetectionActivity screen = Robolectric.buildActivity(MotionDetectionActivity.class, intent).setup().get();
        SettingItemView pictures = screen.findViewById(R.id.detection_content_pic);
        SettingItemView all = screen.findViewById(R.id.detection_content_all);
        SettingsDeviceRule.await("camera's content not shown", pictures::isChecked);

        all.performClick();

        SettingsDeviceRule.await("content not set on the camera", () -> rule.device.settings.motionContent == 1);
        // the camera's answer has reached the screen, which then stops its 15 s wait for one
        SettingsDeviceRule.await("the camera's answer not read", () -> screen.isWaiting);
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(16));
        assertTrue(all.isChecked());
        assertNotEquals(RuntimeEnvironment.getApplication().getString(R.string.setting_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aiFilterReadsItsOwnFlagWhileTrackingIsOn() throws Exception {
        rule.device.settings.features.put("Microphone", "muteable");
        rule.device.settings.features.put("AutoTracking", "yes");
        rule.device.settings.features.put("ExtInstructions", "ai-switch");
        // the AI flags (815): tracking on (bit 1), the AI filter off (bit 0)
        rule.device.settings.aiOn = 2;
        long asked = System.currentTimeMillis();
        Intent intent = SettingsDeviceRule.fromHub(R.id.rl_settings_motion_detection, started ->
                DeviceFeatureObjectBox.queryDeviceFeature(SettingsDeviceRule.UUID) != null && System.currentTimeMillis() - asked > 3000);
        MotionDetectionActivity screen = Robolectric.buildActivity(MotionDetectionActivity.class, intent).setup().get();
        SettingItemView off = screen.findViewById(R.id.pir_sensitivity_off);
        assertTrue(off.isShown());
        assertTrue(off.isChecked());
        assertFalse(((SettingItemView) screen.findViewById(R.id.pir_sensitivity_on)).isChecked());
    }
}
