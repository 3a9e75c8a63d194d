/*
 * Supplies map views and opens the map-related screens. A view layout is chosen by the caller's
 * origin string, and device data is passed to each activity as a Parcelable extra.
 */
package app.map;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.tg.appcommon.car.IMapView;
import com.tg.car.R;
import com.tg.car.activity.DriveMapActivity;
import com.tg.car.activity.ElectricFenceActivity;
import com.tg.map.view.TGMapView;

import mapservice.MapLauncher;

public class DefaultMapLauncher implements MapLauncher {

    /**
     * A shared stateless instance. Callers can use it instead of constructing their own.
     */
    public static final DefaultMapLauncher instance = new DefaultMapLauncher();

    @Override
    public IMapView createMapView(Context context, String from) {
        // The comparison ignores case. Any other value, including null, gets the car layout.
        if ("map_from_message".equalsIgnoreCase(from)) {
            return (TGMapView)View.inflate(context, R.layout.layout_tgmap, null);
        }

        return (TGMapView)View.inflate(context, R.layout.layout_tgmap_car, null);
    }

    @Override
    public void openElectricFence(Context context, Parcelable dev) {
        Intent intent = new Intent(context, ElectricFenceActivity.class);
        // Both activities receive the device under the same "ext_device_info" key.
        intent.putExtra("ext_device_info", dev);
        context.startActivity(intent);
    }

    @Override
    public void openDriveMap(Context context, Parcelable camera) {
        Intent intent =new Intent();
        intent.putExtra("ext_device_info", camera);
        intent.setClass(context, DriveMapActivity.class);
        context.startActivity(intent);
    }
}
