package com.tg.app.activity.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brirolin.feature.device.query.DeviceQuery;
import com.tg.app.R;
import com.tg.app.activity.DeviceUpdateActivity;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.data.bean.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The firmware update of a device of the list: the release the server holds for its type. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUpdateTest extends HomeTestBase {

    @Test
    public void firmwareTheServerOffersIsShown() throws Exception {
        // The release is for device_type camera, the type openHome binds, and is registered before
        // the home opens.
        call("/stand-in/firmware", "{\"device_type\":\"camera\",\"version_no\":\"2.0.1\",\"version_code\":\"V2.0.1\",\"content\":\"Sharper night view\"}");
        openHome("uuid-porch");
        // Reads the first page of up to 100 devices and blocks for the first emission; the one
        // bound device is at index 0.
        DeviceItem porch = DeviceQuery.INSTANCE.queryPage(1, 100, null).blockingFirst().content.getDevices().get(0);

        DeviceIntentHelper.openDeviceUpdate(home, porch);
        // The update screen is started for a result, so its intent is taken from
        // getNextStartedActivityForResult.
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        DeviceUpdateActivity update = Robolectric.buildActivity(DeviceUpdateActivity.class, next).setup().get();
        TextView newVersion = update.findViewById(R.id.newversiontv);
        await(() -> newVersion.getText().toString().equals("V2.0.1"));

        assertEquals("V2.0.1", newVersion.getText().toString());
        assertEquals("Sharper night view", ((TextView) update.findViewById(R.id.contenttv)).getText().toString());
    }

    @Test
    public void publishedFirmwareIsOfferedAndTheUpgradeStarts() throws Exception {
        call("/stand-in/firmware", "{\"device_type\":\"camera\",\"version_no\":\"2.0.1\",\"version_code\":\"V2.0.1\",\"content\":\"Sharper night view\"}");
        openHome("uuid-porch");
        DeviceItem porch = DeviceQuery.INSTANCE.queryPage(1, 100, null).blockingFirst().content.getDevices().get(0);
        // With the release registered, the device item is flagged is_upgrade 1 before the update.
        assertEquals(1, porch.is_upgrade);

        DeviceIntentHelper.openDeviceUpdate(home, porch);
        DeviceUpdateActivity update = Robolectric.buildActivity(DeviceUpdateActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        TextView newVersion = update.findViewById(R.id.newversiontv);
        await(() -> newVersion.getText().toString().equals("V2.0.1"));
        // the request carries the app's version code as version_no, as every request does
        update.findViewById(R.id.updatelayout).performClick();
        // the loading dialog shows at once, the home may show its own; the server's answer is awaited
        await(() -> "2.0.1".equals(DeviceQuery.INSTANCE.queryPage(1, 100, null).blockingFirst().content.getDevices().get(0).current_version));

        DeviceItem upgraded = DeviceQuery.INSTANCE.queryPage(1, 100, null).blockingFirst().content.getDevices().get(0);
        assertEquals("2.0.1", upgraded.current_version);
        // Once on the released version, the device is no longer flagged for an upgrade.
        assertEquals(0, upgraded.is_upgrade);
    }
}
