package com.brirolin.base.toolkit;

import android.content.Context;

/**
 * Converts between dp and pixels with the display density of the given context.
 */
public class DensityUtil {

    private static int screenHeight;

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    /**
     * dp to pixels with the application's density, for code that has no context.
     */
    public static float dp(float dp) {
        return dp * AppContext.getApplication().getResources().getDisplayMetrics().density;
    }

    public static void setScreenHeight(Context context, int height) {
        screenHeight = height;
    }
}
