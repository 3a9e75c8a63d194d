/*
 * Runs a network check for a list of URLs on a background thread and streams its log to a
 * TaskCallBack through a main-thread Handler. doTask starts run, which posts a header with the
 * trace id, app, device and network type, then traces each URL in order: DNS lookup, TCP connect
 * to the first address and, optionally, a reachability probe per address, each with its elapsed
 * milliseconds. Errors for one URL become log lines; only an exception escaping run ends in
 * onFailed instead of onFinish. Call the setters before doTask, because the worker thread reads
 * those fields when it starts.
 */
package com.tg.network.socket.detection.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Network diagnosis of a list of URLs: for each, the DNS lookup, a TCP connect to its port and,
 * when asked, a reachability probe of every address, each with its time. Runs on its own thread
 * and reports line by line to the callback on the main thread.
 */
public class TraceTask {
    /**
     * Used as the TCP connect timeout and as each reachability timeout, so one URL can take up to
     * 5 s for the connect plus 5 s per probed address.
     */
    private static final int TIMEOUT_MS = 5000;

    private final Context context;
    private final List<String> urls;
    private final TaskCallBack callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String appVersion = "";
    private String appName = "";
    private String appCode = "";
    private String deviceId = "";
    private boolean alwaysPing;

    public TraceTask(Context context, List<String> urls, TaskCallBack callBack) {
        // The application context outlives any screen, so the worker thread does not hold an
        // activity.
        this.context = context.getApplicationContext();
        // Copied so later changes to the caller's list do not reach the loop on the worker thread.
        this.urls = new ArrayList<>(urls);
        this.callBack = callBack;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAlwaysPing(boolean alwaysPing) {
        this.alwaysPing = alwaysPing;
    }

    public void doTask() {
        String traceId = UUID.randomUUID().toString();
        new Thread(() -> run(traceId), "network_trace").start();
    }

    private void run(String traceId) {
        try {
            update("traceId: " + traceId + "\n"
                    + "app: " + appName + " " + appVersion + " (" + appCode + ")\n"
                    + "device: " + deviceId + " " + Build.MANUFACTURER + "-" + Build.MODEL
                    + " Android " + Build.VERSION.RELEASE + "\n"
                    + "network: " + networkType() + "\n");
            for (String url : urls) {
                trace(url);
            }
            // The Handler runs posts in order, so onFinish reaches the callback after every log
            // line posted before it.
            mainHandler.post(() -> callBack.onFinish(traceId));
        } catch (Exception e) {
            mainHandler.post(() -> callBack.onFailed(e));
        }
    }

    private void trace(String url) {
        // Blank entries are skipped without a heading.
        if (url == null || url.isEmpty()) {
            return;
        }
        update("\n[" + url + "]\n");
        String host;
        int port;
        try {
            URI uri = URI.create(url.trim());
            host = uri.getHost();
            // With no explicit port, an https URL gets 443 and any other scheme gets 80; a URL
            // ending in :8080 keeps 8080.
            port = uri.getPort() != -1 ? uri.getPort() : ("https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80);
        } catch (IllegalArgumentException e) {
            update("  url error: " + e.getMessage() + "\n");
            return;
        }
        // A string with no scheme, such as a bare host name, parses but has no host.
        if (host == null) {
            update("  url error: no host\n");
            return;
        }

        InetAddress[] addresses;
        long start = System.currentTimeMillis();
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (Exception e) {
            update("  dns " + host + " failed (" + (System.currentTimeMillis() - start) + " ms): " + e + "\n");
            return;
        }
        StringBuilder ips = new StringBuilder();
        for (InetAddress address : addresses) {
            ips.append(ips.length() == 0 ? "" : ", ").append(address.getHostAddress());
        }
        update("  dns " + host + " -> " + ips + " (" + (System.currentTimeMillis() - start) + " ms)\n");

        start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            // Only the first resolved address is tried.
            socket.connect(new InetSocketAddress(addresses[0], port), TIMEOUT_MS);
            update("  tcp " + addresses[0].getHostAddress() + ":" + port + " connected ("
                    + (System.currentTimeMillis() - start) + " ms)\n");
        } catch (Exception e) {
            update("  tcp " + addresses[0].getHostAddress() + ":" + port + " failed ("
                    + (System.currentTimeMillis() - start) + " ms): " + e + "\n");
        }

        if (alwaysPing) {
            for (InetAddress address : addresses) {
                start = System.currentTimeMillis();
                boolean reachable;
                try {
                    reachable = address.isReachable(TIMEOUT_MS);
                } catch (Exception e) {
                    // An error in the probe is logged the same as a timeout.
                    reachable = false;
                }
                update("  ping " + address.getHostAddress() + (reachable ? " ok (" : " timeout (")
                        + (System.currentTimeMillis() - start) + " ms)\n");
            }
        }
    }

    private String networkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, is logged as none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getTypeName();
    }

    private void update(String log) {
        mainHandler.post(() -> callBack.onUpdated(log));
    }
}
