/*
 * Builds string maps for first-frame, video-format and click events and hands each to
 * AnalyticsUtil.uploadLog. It also keeps static playback counters that callers fill in;
 * reportPlayStats sends them once to the backend streaming-record API, and resetPlayStats starts
 * the next window. A caller must set playReportPending to true and fill in the counters before
 * reportPlayStats, or nothing is sent. All of this state is static and shared by every caller,
 * with no locking.
 */
package com.tg.app.camera;

import androidx.annotation.NonNull;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.util.AnalyticsUtil;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.EmptyBean;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import tg.http.biz.BizApiProvider;

import java.util.HashMap;

public class CameraStatsReporter {
    private static final String ICAMERA_P2P_EVENT = "iCamera_p2p";
    private static final String FIRST_AVFRAME = "first_avframe";
    public static final String DEVICE_SCARD_PAGE = "device_scard_page";
    public static final String MESSAGE_DETAIL_PAGE = "message_detail_page";
    public static final String HOME_PAGE = "home_page";

    /**
     * After resetPlayStats, playStartTime holds whole seconds, not milliseconds.
     */
    public static long playStartTime;
    public static long playDuration;
    public static long dataBytes;
    /**
     * Selects the reported type: 0 is "realtime", 1 is "sdcard", and any other value is "cloud".
     */
    public static int playbackSource;
    /**
     * Gates reportPlayStats: only a true value lets a report go out.
     */
    public static boolean playReportPending;

    public static void reportFirstAvFrame(@NonNull Camera camera, @NonNull DeviceSettingsInfo info,
                                          @NonNull DeviceItem deviceItem, String playType,
                                          String from) {
        // Elapsed milliseconds since the camera's click time. For example, a click time of 1000
        // and a current time of 3500 give "2500".
        long times = System.currentTimeMillis() - camera.getClickTime();
        HashMap<String, String> dataParamMap = new HashMap<>();
        dataParamMap.put("event", ICAMERA_P2P_EVENT);
        dataParamMap.put("title", FIRST_AVFRAME);
        dataParamMap.put("times", Long.toString(times));
        dataParamMap.put("Mode", camera.mode);
        dataParamMap.put("p2p_type", camera.getTag());
        dataParamMap.put("preconnect", String.valueOf(camera.getPreConnect()));
        dataParamMap.put("play_type", playType);
        dataParamMap.put("device_type", deviceItem.device_type);
        dataParamMap.put("version", info.version);
        dataParamMap.put("from", from);
        dataParamMap.put("RemoteIP", camera.getRemoteIp());
        dataParamMap.put("RemotePort", String.valueOf(camera.getRemotePort()));
        dataParamMap.put("bEnableLanSearch", String.valueOf(camera.getEnableLanSearch()));
        dataParamMap.put("level", "NORMAL");
        // Looks the camera up again in the hub by info.uuid. The uuid, p2pid and session ID are
        // added only when the hub finds one, so a missing entry still sends the log without them.
        Camera finalCamera = CameraHub.getInstance().findCamera(info.uuid);
        if (finalCamera != null) {
            dataParamMap.put("uuid", finalCamera.uid);
            dataParamMap.put("p2pid", finalCamera.p2pid);
            dataParamMap.put("sessionid", String.valueOf(finalCamera.sessionID));
        }
        AnalyticsUtil.uploadLog(dataParamMap);
    }

    /**
     * Sends nothing unless playReportPending is true; the flag is cleared before the request is
     * made.
     */
    public static void reportPlayStats(String uuid, String p2pMode) {
        if (playReportPending) {
            String playType;
            if (playbackSource == 0) {
                playType = "realtime";
            } else if (playbackSource == 1) {
                playType = "sdcard";
            } else {
                playType = "cloud";
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("uuid", uuid);
            params.put("start_time", String.valueOf(playStartTime));
            params.put("duration", String.valueOf(playDuration));
            params.put("data_bytes", String.valueOf(dataBytes));
            params.put("p2p_mode", p2pMode);
            params.put("type", playType);
            // Clearing the flag before subscribing means a second call while this request is in
            // flight sends no duplicate.
            playReportPending = false;
            // The request runs on the IO scheduler and its callbacks on the main thread. Success
            // and both error paths reset the counters, so a failed upload drops those stats rather
            // than retrying them.
            BizApiProvider.getApi()
                    .reportStreamingRecord(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ClientObserver<EmptyBean>() {
                        @Override
                        protected void onData(EmptyBean data) {
                            resetPlayStats();
                        }

                        @Override
                        protected void showError(String message) {
                            resetPlayStats();
                        }

                        @Override
                        protected void showErrorCode(int code, String message) {
                            resetPlayStats();
                        }
                    });
        }
    }

    public static void reportVideoFormat(String mime, int width, int height, int codecId,
                                         boolean isCarDevice, boolean surfaceNull) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event", "mediaCodec_Info");
        params.put("title", "video_format");
        params.put("mime", mime);
        params.put("width", String.valueOf(width));
        params.put("height", String.valueOf(height));
        params.put("code_id", String.valueOf(codecId));
        params.put("isCarDevice", isCarDevice ? "1" : "0");
        params.put("surface_null", surfaceNull ? "1" : "0");
        params.put("level", "NORMAL");
        AnalyticsUtil.uploadLog(params);
    }

    /**
     * Uses the same event and title as reportFirstAvFrame but records a button name and a status
     * instead of connection details.
     */
    public static void reportFirstAvFrameClick(String uuid, String btnName, String from, int status) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event", "iCamera_p2p");
        params.put("title", "first_avframe");
        params.put("btnName", btnName);
        params.put("from", from);
        params.put("uuid", uuid);
        params.put("status", String.valueOf(status));
        params.put("level", "NORMAL");
        AnalyticsUtil.uploadLog(params);
    }

    /**
     * Opens a new measurement window and clears the pending flag. For example, a current time of
     * 12345 ms stores a start time of 12.
     */
    public static void resetPlayStats() {
        playStartTime = System.currentTimeMillis() / 1000;
        playReportPending = false;
        playDuration = 0;
        dataBytes = 0;
    }
}
