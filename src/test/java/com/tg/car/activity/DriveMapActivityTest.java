package com.tg.car.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appbase.custom.base.CarServerData;
import com.tg.car.R;
import com.tg.data.bean.DeviceItem;
import com.tg.login.LoginTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The car's drive records on the map screen, as the stand-in server cuts them from its GPS fixes. */
@RunWith(RobolectricTestRunner.class)
public class DriveMapActivityTest extends LoginTestBase {

    @Test
    public void driveRecordsShowOnTheMap() throws Exception {
        signUp("car@b.example", "secret1");
        logIn("car@b.example", "secret1");
        String token = call("/app/user/login", "{\"username\":\"car@b.example\",\"pwd\":\"secret1\"}")
                .getJSONObject("data").getString("token");
        call("/app/device/bind", "{\"token\":\"" + token + "\",\"uuid\":\"CAR0002\",\"device_type\":\"car\"}");
        for (String fix : new String[]{"22.5000,114.0000,1000000", "22.5010,114.0000,1000010", "22.6000,114.1000,1000900"}) {
            String[] f = fix.split(",");
            call("/stand-in/device/gps", "{\"uuid\":\"CAR0002\",\"lat\":" + f[0] + ",\"lng\":" + f[1]
                    + ",\"speed\":10,\"direction\":90,\"ts\":" + f[2] + "}");
        }

        DeviceItem car = new DeviceItem();
        car.uuid = "CAR0002";
        car.car_server_data = new CarServerData();
        car.car_server_data.level = "standard";
        Intent intent = new Intent(app, DriveMapActivity.class).putExtra("ext_device_info", car);
        DriveMapActivity activity = Robolectric.buildActivity(DriveMapActivity.class, intent).setup().get();

        activity.findViewById(R.id.image_drive_record).performClick();
        RecyclerView list = activity.findViewById(R.id.drive_record_list);
        await(() -> list.getAdapter().getItemCount() == 2);

        assertEquals(2, list.getAdapter().getItemCount());
        TextView count = activity.findViewById(R.id.record_count);
        assertEquals(String.format(activity.getString(R.string.drive_record_count), 2), count.getText().toString());

        // the newest trip, opened from the list
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent trip = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapDriveRecordDetailActivity.class.getName(), trip.getComponent().getClassName());
        MapDriveRecordDetailActivity detail = Robolectric.buildActivity(MapDriveRecordDetailActivity.class, trip).setup().get();
        TextView from = detail.findViewById(R.id.drive_record_item_start_address);
        await(() -> from.getText().length() > 0);
        assertEquals("22.60000,114.10000", from.getText().toString());
    }
}
