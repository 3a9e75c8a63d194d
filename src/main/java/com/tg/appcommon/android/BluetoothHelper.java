/*
 * Wraps the default Bluetooth adapter to report and toggle its state, answering as disabled when
 * the device has no adapter.
 */
package com.tg.appcommon.android;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

public class BluetoothHelper {

    private BluetoothAdapter adapter;

    public BluetoothHelper() {
        // getDefaultAdapter returns null on devices without Bluetooth, and the methods below
        // treat that as Bluetooth being unavailable.
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Starts the system enable prompt. The intent carries no new-task flag, so the context should
     * be an Activity.
     */
    public void requestEnable(Context context) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        context.startActivity(intent);
    }

    public boolean enable() {
        // Counts already on as success; otherwise it returns the adapter's result, which only says
        // the change was started.
        if (isEnabled()) {
            return true;
        }

        return this.adapter != null && this.adapter.enable();
    }

    public boolean disable() {
        // Counts already off, or no adapter, as success, which also keeps a null adapter from
        // reaching disable.
        if (!isEnabled()) {
            return true;
        }

        return this.adapter.disable();
    }

    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

}
