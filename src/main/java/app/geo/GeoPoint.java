/*
 * Mutable longitude/latitude pair whose constructor takes longitude first.
 */
package app.geo;

public class GeoPoint {

    public double lng;
    public double lat;

    public GeoPoint(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
    }

}
