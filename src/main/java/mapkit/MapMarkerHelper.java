package mapkit;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import util.MapUtil;

/**
 * Draws the path a car has taken while the map follows it: each new position extends the line and
 * the camera moves there, keeping its zoom.
 */
public class MapMarkerHelper {
    private final List<LatLng> path = new ArrayList<>();
    private Polyline line;

    public void showLocationOnMap(LatLng position, GoogleMap map) {
        if (map == null) {
            return;
        }
        LatLng shown = MapUtil.convertLatLng(position);
        if (!MapUtil.isValidLatLng(shown)) {
            return;
        }
        if (path.isEmpty() || !path.get(path.size() - 1).equals(shown)) {
            path.add(shown);
        }
        if (line != null) {
            line.remove();
        }
        line = map.addPolyline(new PolylineOptions().addAll(path).width(12));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(shown, map.getCameraPosition().zoom));
    }
}
