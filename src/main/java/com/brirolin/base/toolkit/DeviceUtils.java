package com.brirolin.base.toolkit;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import java.util.Locale;

/**
 * Phone maker checks (push channels and notification quirks differ per maker) and waking the
 * screen.
 */
public class DeviceUtils {

    private static String manufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }

    public static boolean isHuawei() {
        return manufacturer().contains("huawei") || manufacturer().contains("honor");
    }

    public static boolean isXiaomi() {
        return manufacturer().contains("xiaomi") || manufacturer().contains("redmi");
    }

    /**
     * OPPO and the brands sharing its system: OnePlus and realme.
     */
    public static boolean isOppoFamily() {
        String m = manufacturer();
        return m.contains("oppo") || m.contains("oneplus") || m.contains("realme");
    }

    public static boolean isVivo() {
        return manufacturer().contains("vivo");
    }

    /**
     * Turns the screen on for a few seconds, e.g. for an incoming call while the phone sleeps.
     */
    @SuppressWarnings("deprecation")
    public static void wakeScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null || powerManager.isInteractive()) {
            return;
        }
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "app:wakeScreen");
        wakeLock.acquire(5000L);
    }
}
