/*
 * Searches the local network over a UdpLanSocket and reports all serials collected so far each
 * time a new one arrives. Reports are ignored after stop; a serial is added once and only when the
 * device state is 0, and each addition posts onFinished to the main thread with the shared list.
 * start clears the list, sends the search and arms a timeout that calls onNoDevice and stops if
 * nothing was found. stop drops pending posts and the timeout and stops the socket.
 */
package app.lan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tg.appcommon.android.TgLogger;
import com.tg.network.socket.UdpLanSocket;
import com.tg.network.socket.UdpSocketBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 局域网搜索设备。
 */
@Deprecated
public class LanDeviceSearcher {

    /**
     * 局域网搜索的超时时间。
     */
    private static final int TIMEOUT_MS = 30000;
    private static final String TAG = "DeviceLanSearch";

    /**
     * This same list is handed to onFinished, so a listener holding it sees later additions and
     * the clear on the next start.
     */
    private final List<String> foundSerials = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    private Context context;
    private boolean stopped = false;
    private int timeoutMs = TIMEOUT_MS;
    private UdpSocketBase udpSearcher;
    private SearchCallback listener;

    private LanDeviceSearcher(Context context, SearchCallback callback) {
        this.context = context;
        this.listener = callback;

        udpSearcher = new UdpLanSocket(context);
        udpSearcher.setDeviceListener(device -> {
            if (stopped) {
                TgLogger.infoWithProcess(TAG, "[onReceive] already stop , ignore.");
                return;
            }

            TgLogger.infoWithProcess(TAG, "[onReceive] device = " + device);

            // A serial already listed, or a device whose state is not 0, produces no callback.
            if (!foundSerials.contains(device.sn)
                    && device.state == 0) {
                foundSerials.add(device.sn);

                mainHandler.post(() -> {
                    notifyFinished(callback);
                });
            }
        });
    }

    private void onTimeout() {
        TgLogger.infoWithProcess(TAG, "timeout ! size = " + foundSerials.size());
        // Once a device is found, the timeout does nothing and the search keeps running until
        // stop.
        if (foundSerials.size() < 1) {
            listener.onNoDevice();
            stop();
        }
    }

    @Deprecated
    public void start() {
        TgLogger.infoWithProcess(TAG, "start: ");

        stopped = false;
        foundSerials.clear();

        udpSearcher.startSocket();
        udpSearcher.sendSearch();

        // Uses the value from setTimeout at this moment; a later setTimeout does not change a
        // timeout already armed.
        timeoutHandler.postDelayed(this::onTimeout, timeoutMs);
    }

    @Deprecated
    public void stop() {
        TgLogger.infoWithProcess(TAG, "stop: ");

        mainHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);

        stopped = true;
        udpSearcher.stop();
    }

    private void notifyFinished(SearchCallback callback) {
        callback.onFinished(foundSerials);
    }

    /**
     * 创建一个局域网搜索类。
     *
     * @param context  上下文。
     * @param callback 回调。
     * @return 实例。
     */
    @Deprecated
    public static LanDeviceSearcher create(Context context, SearchCallback callback) {
        return new LanDeviceSearcher(context, callback);
    }

    /**
     * 设置超时时间，不大于 0 时使用默认值。
     *
     * @param timeoutMs 超时时间。
     */
    @Deprecated
    public void setTimeout(int timeoutMs) {
        // Example: 0 or -5 gives the default 30000 ms, while 5000 is kept.
        this.timeoutMs = timeoutMs <= 0 ? TIMEOUT_MS : timeoutMs;
    }

    public interface SearchCallback {

        void onFinished(List<String> serials);

        void onNoDevice();
    }
}
