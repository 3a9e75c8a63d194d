package stats;

import com.tg.app.camera.CameraStatsReporter;
import com.tg.app.util.AnalyticsUtil;

import java.util.HashMap;

/**
 * First data and first video of a playback (SD card or cloud): how long each took from the start
 * of the play window, sent to the analytics log. The first data also marks the play stats as due
 * for CameraStatsReporter.reportPlayStats.
 */
public class PlaybackTracker {
    private static long firstDataMillis;
    private static long firstVideoMillis;
    private static boolean wifiDevice;
    private static boolean cloud;

    public static void onFirstData(boolean isWifiDevice, boolean isCloud) {
        firstDataMillis = elapsedMillis();
        wifiDevice = isWifiDevice;
        cloud = isCloud;
        CameraStatsReporter.playbackSource = isCloud ? 2 : 1;
        CameraStatsReporter.playReportPending = true;
    }

    public static void reportFirstData() {
        report("first_data", firstDataMillis);
    }

    public static void onFirstVideo(boolean isWifiDevice, boolean isCloud) {
        firstVideoMillis = elapsedMillis();
        wifiDevice = isWifiDevice;
        cloud = isCloud;
    }

    public static void reportFirstVideo() {
        report("first_video", firstVideoMillis);
    }

    private static long elapsedMillis() {
        // The play window's start is kept in seconds.
        return System.currentTimeMillis() - CameraStatsReporter.playStartTime * 1000;
    }

    private static void report(String title, long times) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event", "playback");
        params.put("title", title);
        params.put("times", Long.toString(times));
        params.put("play_type", cloud ? "cloud" : "sdcard");
        params.put("wifi_device", wifiDevice ? "1" : "0");
        params.put("level", "NORMAL");
        AnalyticsUtil.uploadLog(params);
    }
}
