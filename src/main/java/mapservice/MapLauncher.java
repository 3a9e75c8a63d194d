package mapservice;

import android.content.Context;
import android.os.Parcelable;

import com.tg.appcommon.car.IMapView;

/**
 * The map module: the map view of a screen, and the car's map and fence screens. DefaultMapLauncher
 * is the one registered with ServiceRouter.
 */
public interface MapLauncher {
    IMapView createMapView(Context context, String from);

    void openElectricFence(Context context, Parcelable device);

    void openDriveMap(Context context, Parcelable device);
}
