/*
 * Base for AP-mode add screens. It keeps a Wi-Fi state monitor registered only while the screen is
 * resumed and turns its events into three abstract callbacks that subclasses implement.
 */
package com.tg.app.activity.device.add;

import android.content.Context;

import com.base.BaseActivity;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.tg.appcommon.android.WifiStateMonitor;
import com.tg.appcommon.android.WifiStateReceiver;

/**
 * @description: 添加ap之类的基类
 */
public abstract class ApBaseActivity extends BaseActivity {

    private WifiStateMonitor wifiReceiver = new WifiStateMonitor();

    @Override
    public void onPause() {
        super.onPause();
        wifiReceiver.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration comes first, and a fresh listener is set on every resume, so callbacks only
        // arrive between onResume and onPause.
        wifiReceiver.register(this);
        // Callback mapping: unavailable goes to onWifiDisabled, connected goes to onWifiConnected,
        // and Wi-Fi enabled goes to onWifiScanned. Subclasses receive events by this mapping.
        wifiReceiver.setListener(new WifiStateReceiver.WifiStateListener() {
            @Override
            public void onUnavailable() {
                onWifiDisabled();
            }

            @Override
            public void onConnected() {
                ApBaseActivity.this.onWifiConnected();
            }

            @Override
            public void onWifiEnabled() {
                onWifiScanned();
            }
        });
    }

    protected abstract void onWifiConnected();

    protected abstract void onWifiDisabled();

    protected abstract void onWifiScanned();

    /**
     * Protected helper that hands the context to WifiScanHolder's unbindProcessNetwork. Nothing in
     * this class calls it, so subclasses decide when.
     */
    protected void stopScan(Context context) {
        WifiScanHolder.getInstance().unbindProcessNetwork(context);
    }

}
