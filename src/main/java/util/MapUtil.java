package util;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.data.http.entity.DriveRecordItem;

import app.geo.CoordUtils;
import app.geo.GeoPoint;

/**
 * Map helpers of the map views: the device's GPS (WGS-84) position in the map's frame, checks,
 * and marker headings.
 */
public class MapUtil {

    /** A device position as the map shows it: shifted to GCJ-02 inside China, unchanged elsewhere. */
    public static LatLng convertLatLng(LatLng latLng) {
        GeoPoint p = CoordUtils.transform(latLng.latitude, latLng.longitude);
        return new LatLng(p.lat, p.lng);
    }

    /** False for null and for (0, 0), the position of a device that has reported none. */
    public static boolean isValidLatLng(LatLng latLng) {
        return latLng != null && !(latLng.latitude == 0 && latLng.longitude == 0);
    }

    public static boolean isGooglePlayAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppContextHolder.getAppContext())
                == ConnectionResult.SUCCESS;
    }

    /** Turns the marker to a compass heading, relative to the map's bearing. */
    public static void rotateMarker(Marker marker, double direction, double bearing) {
        if (marker == null) {
            return;
        }
        marker.setRotation((float) (((direction - bearing) % 360 + 360) % 360));
    }

    /** The end marker of the trip in progress points the way the car last went. */
    public static void setRecordEndMarker(Marker marker, DriveRecordItem last, double bearing) {
        rotateMarker(marker, last.getDirection(), bearing);
    }
}
