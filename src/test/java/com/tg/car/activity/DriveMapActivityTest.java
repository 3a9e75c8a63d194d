/*
 * Exercises the car screens against the test server. Each test signs up, logs in and binds a car,
 * feeds it data through direct server calls, then opens a screen with the DeviceItem that
 * DeviceQuery returns. GPS fixes posted for a car must become drive records listed on
 * DriveMapActivity and drawn by MapDriveRecordDetailActivity. A car with no fix must centre the
 * map on a default point. A fence made on the server must appear on ElectricFenceActivity and be
 * saved back with a new radius. The token field is set by logInWithCar and used by the later
 * direct calls, so logInWithCar has to run first in each test.
 */
package com.tg.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.feature.device.query.DeviceQuery;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.tg.car.R;
import com.tg.data.bean.DeviceItem;
import com.tg.login.LoginTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BoughtService;
import util.MapUtil;

/** The car's drive records and fence on the map screens, with the stand-in server's GPS fixes and fences. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class DriveMapActivityTest extends LoginTestBase {
    private String token;

    /** Signs up and logs in as the app does, binds the car and gives its device id. */
    private long logInWithCar(String uuid) throws Exception {
        signUp("car@b.example", "secret1");
        logIn("car@b.example", "secret1");
        // The app's logIn keeps its session inside the app, so a second login through call fetches
        // a token the test can put in its own requests.
        token = call("/app/user/login", "{\"username\":\"car@b.example\",\"pwd\":\"secret1\"}")
                .getJSONObject("data").getString("token");
        // Binding answers with the device's id under data.id, which this helper returns.
        return call("/app/device/bind", "{\"token\":\"" + token + "\",\"uuid\":\"" + uuid + "\",\"device_type\":\"drwifi\"}")
                .getJSONObject("data").getLong("id");
    }

    /** The car service bought in the shop; the car as the device list then holds it, from the list's own query. */
    private DeviceItem boughtCarService(String uuid) throws Exception {
        BoughtService.buy(server, uuid, "car", 7, "standard");
        // blockingFirst waits for the query's first emission, so the returned item is read after
        // the purchase above.
        return DeviceQuery.INSTANCE.queryDeviceByUuid(uuid).blockingFirst().content;
    }

    @Test
    public void driveRecordsShowOnTheMap() throws Exception {
        logInWithCar("CAR0002");
        // Each entry is latitude, longitude and timestamp; the first two are 10 apart and the
        // third 890 after the second, and the test expects these three fixes to give two records.
        for (String fix : new String[]{"22.5000,114.0000,1000000", "22.5010,114.0000,1000010", "22.6000,114.1000,1000900"}) {
            String[] f = fix.split(",");
            call("/stand-in/device/gps", "{\"uuid\":\"CAR0002\",\"lat\":" + f[0] + ",\"lng\":" + f[1]
                    + ",\"speed\":10,\"direction\":90,\"ts\":" + f[2] + "}");
        }

        DeviceItem car = boughtCarService("CAR0002");
        Intent intent = new Intent(app, DriveMapActivity.class).putExtra("ext_device_info", car);
        DriveMapActivity activity = Robolectric.buildActivity(DriveMapActivity.class, intent).setup().get();

        activity.findViewById(R.id.image_drive_record).performClick();
        RecyclerView list = activity.findViewById(R.id.drive_record_list);
        // The records arrive asynchronously after the click, so the count is polled before it is
        // asserted.
        await(() -> list.getAdapter().getItemCount() == 2);

        assertEquals(2, list.getAdapter().getItemCount());
        TextView count = activity.findViewById(R.id.record_count);
        assertEquals(String.format(activity.getString(R.string.drive_record_count), 2), count.getText().toString());

        // the newest trip, opened from the list
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Measuring and laying out the list at 1080 by 1920 creates its view holders, without
        // which findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 1080, 1920);
        // the older trip ran 111 m, shown in km
        RecyclerView.ViewHolder older = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(1));
        list.getAdapter().bindViewHolder(older, 1);
        // Position 1 is the older trip: 0.001 degrees of latitude is about 111 m, and 0.111 km
        // must read "0km", so the distance shows as whole kilometres.
        assertEquals("0km", ((TextView) older.itemView.findViewById(R.id.car_drive_distance)).getText().toString());
        // Position 0 is the newest trip, the single fix at 22.6, 114.1, and clicking it must start
        // the detail screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent trip = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapDriveRecordDetailActivity.class.getName(), trip.getComponent().getClassName());
        MapDriveRecordDetailActivity detail = Robolectric.buildActivity(MapDriveRecordDetailActivity.class, trip).setup().get();
        TextView from = detail.findViewById(R.id.drive_record_item_start_address);
        await(() -> from.getText().length() > 0);
        // The start address is filled in later; for that fix it shows the coordinates with five
        // decimals.
        assertEquals("22.60000,114.10000", from.getText().toString());
        // and drawn on the map: the camera goes to the trip
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) detail.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        await(() -> map[0] != null);
        // The expected target is the point after MapUtil.convertLatLng, so the screen converts
        // coordinates before moving the camera.
        LatLng end = MapUtil.convertLatLng(new LatLng(22.6, 114.1));
        assertEquals(end.latitude, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(end.longitude, map[0].getCameraPosition().target.longitude, 1e-9);
    }

    /** A car that has reported no position yet is shown at the default place, Beijing's centre. */
    @Test
    public void carWithoutPositionShowsAtTheDefaultPlace() throws Exception {
        logInWithCar("CAR0004");
        DeviceItem car = boughtCarService("CAR0004");
        Intent intent = new Intent(app, DriveMapActivity.class).putExtra("ext_device_info", car);
        DriveMapActivity activity = Robolectric.buildActivity(DriveMapActivity.class, intent).setup().get();

        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Waiting for a non-zero latitude skips the camera's starting position and catches the
        // move to the default point.
        await(() -> map[0] != null && map[0].getCameraPosition().target.latitude != 0);
        LatLng beijing = MapUtil.convertLatLng(new LatLng(39.908814510, 116.397314070));
        assertEquals(beijing.latitude, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(beijing.longitude, map[0].getCameraPosition().target.longitude, 1e-9);
    }

    /** The fence the server holds for a car with car service, shown on the fence screen, then widened there and saved. */
    @Test
    public void fenceShowsAndSavesOnTheFenceScreen() throws Exception {
        logInWithCar("CAR0003");
        // The center is written longitude first, then latitude, and switch 1 turns the fence on,
        // which the screen must show as a checked switch.
        call("/app/geofence/create", "{\"token\":\"" + token + "\",\"uuid\":\"CAR0003\",\"center\":\"114.0,22.5\",\"radius\":1500,\"switch\":1}");
        DeviceItem car = boughtCarService("CAR0003");
        Intent intent = new Intent(app, ElectricFenceActivity.class).putExtra("ext_device_info", car);
        ElectricFenceActivity screen = Robolectric.buildActivity(ElectricFenceActivity.class, intent).setup().get();
        TextView radius = screen.findViewById(R.id.tv_range_radius);
        // The radius text is set only after the screen loads the fence, hence the wait.
        await(() -> "1500".equals(radius.getText().toString()));
        assertEquals("1500", radius.getText().toString());
        assertTrue(((Switch) screen.findViewById(R.id.sw_electric_fence)).isChecked());

        // edit, widen to 3000 m, save
        screen.findViewById(R.id.edit_toolbar).performClick();
        ((SeekBar) screen.findViewById(R.id.electric_fence_seekbar)).setProgress(30);
        // The first toolbar click entered edit mode and this second one saves; the seek bar's
        // progress of 30 must be saved as a 3000 m radius.
        screen.findViewById(R.id.edit_toolbar).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.edit_save_success), ShadowToast.getTextOfLatestToast());
        JSONObject fence = call("/app/geofence/list", "{\"token\":\"" + token + "\",\"uuid\":\"CAR0003\"}")
                .getJSONObject("data").getJSONArray("items").getJSONObject(0);
        assertEquals(3000, fence.getInt("radius"));
        // Only the radius changes; the center sent at creation must come back as it was.
        assertEquals("114.0,22.5", fence.getString("center"));
    }
}
