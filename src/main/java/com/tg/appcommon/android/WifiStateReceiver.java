/*
 * Turns Wi-Fi broadcasts into calls on a single WifiStateListener. Wi-Fi being enabled and new
 * scan results both report onWifiEnabled. A network-state change reports onConnected, but only
 * when the state is CONNECTED. The app's own ACTION_WIFI_NETWORK_REQUEST_ON_UNAVAILABLE broadcast
 * reports onUnavailable. Events that arrive while no listener is set are dropped.
 */
package com.tg.appcommon.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * wifi信号变化广播接收者
 */
public class WifiStateReceiver extends BroadcastReceiver {

    /**
     * This is a custom action, not a system one; onUnavailable fires only when something sends a
     * broadcast with exactly this string.
     */
    public static final String ACTION_WIFI_NETWORK_REQUEST_ON_UNAVAILABLE =
            "action_wifi_network_request_onUnavailable";
    private WifiStateListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {

        //wifi打开与关闭
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // The default 0 is WIFI_STATE_DISABLING, which never equals ENABLED, so an intent
            // without the extra is ignored.
            int wifiStatus = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            if (wifiStatus == WifiManager.WIFI_STATE_ENABLED) {
                if (listener != null) {
                    listener.onWifiEnabled();
                }
            }
        } else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // wifi连接上与断开连接
            NetworkInfo networkInfo = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            NetworkInfo.State state = networkInfo.getState();
            // DISCONNECTED and CONNECTING are recognised but produce no callback.
            if (NetworkInfo.State.DISCONNECTED == state) {
            } else if (NetworkInfo.State.CONNECTED == state) {
                if (listener != null) {
                    listener.onConnected();
                }
            } else if (NetworkInfo.State.CONNECTING == state) {

            }
        }
        else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()))
        {
            if (listener != null) {
                listener.onWifiEnabled();
            }
        } else if(ACTION_WIFI_NETWORK_REQUEST_ON_UNAVAILABLE.equals(intent.getAction())){
            if (listener != null) {
                listener  .onUnavailable();
            }
        }
    }

    /**
     * Replaces any previous listener; passing null stops all callbacks.
     */
    public void setListener(WifiStateListener listener) {
        this.listener = listener;
    }

    public interface WifiStateListener {

        /**
         * wifi开启
         */
        void onWifiEnabled();

        /**
         * wifi连接上
         */
        void onConnected();

        void onUnavailable();
    }
}
