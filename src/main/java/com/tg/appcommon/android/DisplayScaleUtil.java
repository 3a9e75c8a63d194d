/*
 * Rescales an Activity's display density so that layouts drawn for a 360 dp-wide or 667 dp-tall
 * design fill the real screen. init must run first, because applyScale reads the display metrics,
 * status-bar height and original densities that init caches in static fields. Before init,
 * displayMetrics is null and scaling throws NullPointerException. A font-scale listener keeps the
 * cached scaledDensity current, so later scaling keeps the user's text size preference.
 */
package com.tg.appcommon.android;

import com.brirolin.base.toolkit.StatusBarUtils;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.ActivityUtils;

/**
 * @description 显示屏幕尺寸工具类
 */
public class DisplayScaleUtil {

    private static DisplayMetrics displayMetrics;
    private static float scaleDensity;
    private static float density;
    private static int statusBarHeight;

    /**
     * 初始化显示参数 (在Application中调用)
     * @param application 应用实例
     */
    public static void init(@NonNull Application application) {
        displayMetrics = application.getResources().getDisplayMetrics();
        statusBarHeight = StatusBarUtils.getStatusBarHeight(application);

        // density stays 0 until the first init, so the original densities are captured and the
        // listener is registered only once. Later calls refresh only the metrics and the
        // status-bar height.
        if (density == 0) {
            density = displayMetrics.density;
            scaleDensity = displayMetrics.scaledDensity;

            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        // Re-reads scaledDensity after a font-size change, so the ratio used in
                        // applyScale follows the system setting.
                        scaleDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {
                    // No-op
                }
            });
        }
    }

    private static void applyScale(@Nullable Activity activity, String dimension) {
        float targetDensity;
        // Any string other than "height" scales by width.
        if (dimension.equals("height")) {
            int availableHeight = displayMetrics.heightPixels - statusBarHeight;
            // The status bar is excluded. For example, 1920 px tall minus an 80 px bar gives 1840
            // / 667 ≈ 2.76.
            targetDensity = availableHeight / 667.0f;
        } else {
            // For example, 1080 px wide gives 1080 / 360 = 3.0.
            targetDensity = displayMetrics.widthPixels / 360.0f;
        }

        // Keeps the font-scale ratio. With density 2.75, scaledDensity 3.025 (ratio 1.1) and a
        // target of 3.0, text density becomes 3.3.
        float targetScaleDensity = scaleDensity / density * targetDensity;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.density = targetDensity;
        metrics.scaledDensity = targetScaleDensity;
        // Keeps dpi consistent with the new density: 160 × 3.0 = 480.
        metrics.densityDpi = (int) (160 * targetDensity);
    }

    /**
     * 按宽度缩放 (360dp设计稿)
     * @param activity 目标Activity
     */
    public static void scaleByWidth(Activity activity) {
        applyScale(activity, "width");
    }

    /**
     * 按指定维度缩放
     * @param activity 目标Activity
     * @param dimension 缩放维度 (width/height)
     */
    public static void scaleByAxis(Activity activity, String dimension) {
        applyScale(activity, dimension);
    }
}
