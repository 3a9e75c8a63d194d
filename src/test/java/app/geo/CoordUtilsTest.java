/*
 * Checks that CoordUtils.transform shifts a point in China to the expected GCJ-02 coordinates
 * within 1e-6 degrees.
 */
package app.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordUtilsTest {

    @Test
    public void transformShiftsPointsInsideChinaOnly() {
        // WGS-84 39.9087 N, 116.3975 E (Beijing) is 39.9101035 N, 116.4037436 E in GCJ-02.
        GeoPoint beijing = CoordUtils.transform(39.9087, 116.3975);
        assertEquals(39.9101035, beijing.lat, 1e-6);
        assertEquals(116.4037436, beijing.lng, 1e-6);

        GeoPoint london = CoordUtils.transform(51.5007, -0.1246);
        // A zero tolerance requires a point outside China to come back unchanged.
        assertEquals(51.5007, london.lat, 0.0);
        assertEquals(-0.1246, london.lng, 0.0);
    }
}
