/*
 * Stand-in for BluetoothKit's context holder (com.inuker.bluetooth:library is not served by Maven
 * Central). BluetoothKit keeps the application context here for its clients.
 */
package com.inuker.bluetooth.library;

import android.content.Context;

public class BluetoothContext {

    private static Context context;

    public static void set(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context get() {
        return context;
    }
}
