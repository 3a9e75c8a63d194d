/*
 * Drives the SD card screen against the rule's connected camera. The first test passes in card
 * sizes, checks the usage percentage, confirms a format through the dialog, and waits for both the
 * device's format count and the refreshed usage. The second test runs the screen through its whole
 * lifecycle and then checks that the camera can still disconnect.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.widget.TextView;

import com.tg.app.R;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * Recording: the SD card screen shows how full the device's card is and formats it (896) after
 * the user confirms, then reads the card again (816 -> 817).
 */
@RunWith(RobolectricTestRunner.class)
public class SDCardStateActivityTest {
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule();

    @Test
    public void showsUsageAndFormats() throws Exception {
        // With 1000 total and 250 free, 750 of 1000 is used, so the screen should show 75%.
        rule.device.settings.sdTotal = 1000;
        rule.device.settings.sdFree = 250;
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.uuid = SettingsDeviceRule.UUID;
        // The hub has read the card (817) into the settings it passes on.
        info.total = rule.device.settings.sdTotal;
        info.free = rule.device.settings.sdFree;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDCardStateActivity.class).putExtra("settings_ext_device_info", info);
        SDCardStateActivity screen = Robolectric.buildActivity(SDCardStateActivity.class, intent).setup().get();
        TextView used = screen.findViewById(R.id.usetv);
        SettingsDeviceRule.await("card usage not shown", () -> "75%".contentEquals(used.getText()));

        screen.findViewById(R.id.formatbt).performClick();
        // The format button raises a confirm dialog, and tapping the dialog's positive button is
        // what sends the format to the device.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();

        SettingsDeviceRule.await("card not formatted", () -> rule.device.settings.formats == 1);
        // After formatting, the screen reads the card again, and the expected 0% means the device
        // now reports no space used.
        SettingsDeviceRule.await("format result not shown", () -> "0%".contentEquals(used.getText()));
        assertEquals(screen.getString(R.string.format_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedScreenLetsTheCameraDisconnect() throws Exception {
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.uuid = SettingsDeviceRule.UUID;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDCardStateActivity.class).putExtra("settings_ext_device_info", info);
        // The screen is paused, stopped and destroyed before the camera is touched, so any hold it
        // kept on the camera would show in the wait below.
        Robolectric.buildActivity(SDCardStateActivity.class, intent).setup().pause().stop().destroy();

        rule.camera.disconnect(); // as the live view does when it is left
        SettingsDeviceRule.await("closed screen still holds the camera", () -> !rule.camera.isConnected());
    }
}
