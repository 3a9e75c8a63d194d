/*
 * Keeps one WifiStateReceiver and a registered flag, so register and unregister can be called in
 * any order and any number of times. The receiver is registered on the application context in both
 * branches, so it stays active past the caller's Activity until unregister. setListener passes the
 * listener on to the receiver and also keeps it for getListener.
 */
package com.tg.appcommon.android;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * Registers a WifiStateReceiver for Wi-Fi on/off, connection, scan-result and network-request
 * broadcasts and hands them to one listener. Registering twice, or unregistering when not
 * registered, does nothing.
 */
public class WifiStateMonitor {

    private final WifiStateReceiver receiver = new WifiStateReceiver();
    private WifiStateReceiver.WifiStateListener listener;
    private boolean registered = false;

    public void register(Context context) {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiStateReceiver.ACTION_WIFI_NETWORK_REQUEST_ON_UNAVAILABLE);
        // From API 33 a runtime-registered receiver must declare whether it is exported;
        // NOT_EXPORTED keeps out broadcasts sent by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
        registered = true;
    }

    public void unregister(Context context) {
        if (!registered) {
            return;
        }
        // The flag is cleared before unregisterReceiver. If that call throws, the monitor still
        // counts as unregistered, and a later register adds the receiver again.
        registered = false;
        context.getApplicationContext().unregisterReceiver(receiver);
    }

    /**
     * Works before or after register, because the receiver itself holds the listener that gets the
     * broadcasts.
     */
    public void setListener(WifiStateReceiver.WifiStateListener listener) {
        this.listener = listener;
        receiver.setListener(listener);
    }

    public WifiStateReceiver.WifiStateListener getListener() {
        return listener;
    }
}
