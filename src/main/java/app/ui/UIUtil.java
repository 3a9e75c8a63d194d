/*
 * Reads the display metrics of the given context to report the screen size in pixels or dp, mark
 * short screens and convert dp to pixels.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

public final class UIUtil {

    private static final String TAG = "UIUtil";

    /**
     * 获取屏幕高度，单位：dp
     */
    public static int getScreenHeightDp(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density; // 屏幕密度
        // Pixels are divided by density and truncated, so 2340 px at density 2.75 gives 850.9,
        // which is returned as 850.
        return (int)(displayMetrics.heightPixels / density);
    }
    public static int getScreenWidthDp(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density; // 屏幕密度
        return (int)(displayMetrics.widthPixels / density);
    }

    // 小屏的判定标准（dp）
    public static final int smallScreenHeightDpBoundary = 680;
    /**
     * A height of 680 dp or less counts as small, so exactly 680 dp is small.
     */
    public static boolean isSmallScreen(Context context) {
        int screenHeightDp = getScreenHeightDp(context);
        Log.i(TAG, "isSmallScreen: screenHeightDp = " + screenHeightDp + " (SMALL_SCREEN_HEIGHT_DP_BOUNDARY = " + smallScreenHeightDpBoundary + ')');
        return screenHeightDp <= smallScreenHeightDpBoundary;
    }

    /**
     * 获取屏幕宽度，单位：px
     */
    public static int getScreenWidthPx(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }
    /**
     * 获取屏幕高度，单位：px
     */
    public static int getScreenHeightPx(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }
    /**
     * 将 dp 转换为 px
     * @param context 上下文
     * @param valueInDp 待转换的 dp 值
     * @return 对应的 px 值
     */
    public static int dpToPx(Context context, double valueInDp) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28.
        double px = valueInDp * displayMetrics.density + 0.5;
        return (int) px;
    }

}
