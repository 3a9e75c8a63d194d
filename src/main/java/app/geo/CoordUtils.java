/*
 * Geographic helpers that shift a coordinate by an offset built from polynomial and sine series,
 * test points against fixed boxes, compare values within 1e-6, and format times, distances and
 * durations as text. transform calls calcDelta and adds the result to the input; calcDelta returns
 * a zero offset outside the isOutOfChina box and otherwise turns the series values into degrees
 * using the local radius from EARTH_RADIUS and ECCENTRICITY_SQ.
 */
package app.geo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CoordUtils {

    public static final double PI = 3.1415926535897932384626d;
    public static final String BLACK_COLOR = "#000000";
    public static final String GRAY_COLOR = "#808080";
    public static final double ECCENTRICITY_SQ = 0.00669342162296594323d;

    public static final double EARTH_RADIUS = 6378245.0d;

    /**
     * Uses the default time zone and locale, with a new formatter on each call.
     */
    public static String formatTimestamp(long ts) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ts));
    }

    /**
     * 在 calcDelta 的结果上叠加原坐标。
     */
    public static GeoPoint transform(double lat, double lng) {
        // transform takes latitude first but GeoPoint takes longitude first, so the result is
        // built as longitude, then latitude.
        GeoPoint delta = calcDelta(lat, lng);
        return new GeoPoint(lng + delta.lng, lat + delta.lat);
    }

    public static String removeParentheses(String address) {
        if (null == address) {
            return "";
        }
        // Non-greedy match removes each (...) pair: "a(b)c(d)" gives "ac", while nested "a(b(c)d)"
        // gives "ad)".
        return address.replaceAll("\\(.*?\\)", "");
    }

    public static double transformLat(double x, double y) {
        return -100.0d + x * 2.0d + y * 3.0d + y * 0.2d * y + 0.1d * x * y + Math.sqrt(Math.abs(x)) * 0.2d
                + (Math.sin(6.0d * x * PI) * 20.0d + Math.sin(x * 2.0d * PI) * 20.0d) * 2.0d / 3.0d
                + (Math.sin(y * PI) * 20.0d + Math.sin(y / 3.0d * PI) * 40.0d) * 2.0d / 3.0d
                + (Math.sin(y / 12.0d * PI) * 160.0d + Math.sin(y * PI / 30.0d) * 320.0d) * 2.0d / 3.0d;
    }

    public static double transformLng(double x, double y) {
        return x + 300.0d + y * 2.0d + x * 0.1d * x + x * 0.1d * y + Math.sqrt(Math.abs(x)) * 0.1d
                + (Math.sin(6.0d * x * PI) * 20.0d + Math.sin(x * 2.0d * PI) * 20.0d) * 2.0d / 3.0d
                + (Math.sin(x * PI) * 20.0d + Math.sin(x / 3.0d * PI) * 40.0d) * 2.0d / 3.0d
                + (Math.sin(x / 12.0d * PI) * 150.0d + Math.sin(x / 30.0d * PI) * 300.0d) * 2.0d / 3.0d;
    }

    public static GeoPoint calcDelta(double lat, double lng) {
        if (isOutOfChina(lat, lng)) {
            // Outside the box there is no offset, so transform returns the input unchanged.
            return new GeoPoint(0.0d, 0.0d);
        }
        double dlat = transformLat(lng - 105.0d, lat - 35.0d);
        double dlng = transformLng(lng - 105.0d, lat - 35.0d);
        double radlat = (lat / 180.0d) * PI;
        double magic = Math.sin(radlat);
        double magic2 = 1.0d - 0.00669342162296594323d * magic * magic;
        double sqrtmagic = Math.sqrt(magic2);
        // Longitude delta divides by the parallel radius EARTH_RADIUS*cos(lat)/sqrt(magic2),
        // latitude delta by the meridian radius; 6335552.717000426 equals
        // EARTH_RADIUS*(1-ECCENTRICITY_SQ), about 6378245-42692.28.
        return new GeoPoint((180.0d * dlng) / (((EARTH_RADIUS / sqrtmagic) * Math.cos(radlat)) * PI), (180.0d * dlat) / ((6335552.717000426d / (magic2 * sqrtmagic)) * PI));
    }

    public static boolean isInChina(double lat, double lng) {
        // Not the negation of isOutOfChina: true for any point strictly inside longitude 0..180
        // and latitude 0..90.
        return !(0.0d >= lng) && !(180.0d <= lng) && !(0.0d >= lat) && !(90.0d <= lat);
    }

    public static boolean approxEquals(double a, double b) {
        if (a > b) {
            // The gap must be strictly below 1e-6, so values exactly 1e-6 apart are not equal.
            return a - b < 1.0E-6d;
        }
        return b - a < 1.0E-6d;
    }

    public static boolean isBlank(String text) {
        return null == text || text.trim().length() == 0;
    }

    public static boolean isSamePoint(double lat1, double lng1, double lat2, double lng2) {
        return approxEquals(lat1, lat2) && approxEquals(lng1, lng2);
    }

    public static boolean isOutOfChina(double lat, double lng) {
        return lng < 72.004d || lng > 137.8347d || lat < 0.8293d || lat > 55.8271d;
    }

    /**
     * 格式化距离米数。
     */
    public static String formatDistance(int distanceMeters) {
        // Returns a number without unit: 12345 gives "12", 10000 gives "10.0", 2345 gives "2.3",
        // 275 gives "250", 55 gives "50", and 7 or -5 gives "10".
        if (distanceMeters > 10000) {
            //1万米以上（显示整公里数）
            return "" + distanceMeters / 1000;
        } else if (distanceMeters > 1000) {
            //1000～1万
            float falseDistance = distanceMeters / 1000.0f;
            return new DecimalFormat("##0.0").format(falseDistance);
        } else if (distanceMeters > 100) {
            //100～1000米（显示50米的整数倍）
            return "" + distanceMeters / 50 * 50;
        } else {
            //0-1百米（显示整十数，不足十米显示10）
            int i = distanceMeters / 10 * 10;
            return "" + (i != 0 ? i : 10);
        }
    }

    public static String formatDuration(int duration) {
        if (duration > 3600) {
            int hour = duration / 3600;
            // minute holds the leftover seconds, divided by 60 below: 3725 gives "1小时2分钟", while
            // exactly 3600 falls to the next branch as "60分钟".
            int minute = duration % 3600;
            return hour + "小时" + minute / 60 + "分钟";
        } else if (duration >= 60) {
            //一分钟以上
            return (duration / 60) + "分钟";
        } else {
            return (duration) + "秒";
        }
    }
}
