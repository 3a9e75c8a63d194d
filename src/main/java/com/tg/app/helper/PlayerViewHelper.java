/*
 * Sizes the player view and stores the two-way talk preference. Multi-channel devices on screens
 * taller than 2180 pixels minus the status bar get a tall player. Other devices use the
 * player_height dimension. Both sizes add 50 dp of padding.
 */
package com.tg.app.helper;

import android.content.Context;

import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.module.device.feature.DeviceFeature;
import com.tg.app.R;

public class PlayerViewHelper {

    /**
     * 是否使用高屏模式：屏幕高度足够，设备多通道
     * @param deviceFeature 设备信息
     * @param context 上下文
     */
    public static boolean isTallScreenSupported(DeviceFeature deviceFeature, Context context) {
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int statusBarHeight = StatusBarUtils.getStatusBarHeight();
        int pixelsForMinTagWeight = 2180 - statusBarHeight;
        return DeviceFeatureUtils.isMultiChannel(deviceFeature) && screenHeight > pixelsForMinTagWeight;
    }

    /**
     * 计算播放器View的高度
     * @param deviceFeature 设备信息
     * @param context 上下文
     */
    public static int getPlayerHeight(DeviceFeature deviceFeature, Context context) {
        int changePaddingHeight = DensityUtil.dpToPx(context, 50);
        int playHeight;
        if (isTallScreenSupported(deviceFeature, context)) {
            // Twice a 16:9 height of the screen width. Example: width 1080 gives 1080 * 9 / 16 =
            // 607, doubled to 1214 px before the padding is added.
            playHeight = context.getResources().getDisplayMetrics().widthPixels * 9 / 16 * 2;
        } else {
            playHeight = (int) context.getResources().getDimension(R.dimen.player_height);
        }
        return playHeight + changePaddingHeight;
    }

    public static void setTalkBackTwoWay(Context context, boolean isTwoWay) {
        PreferenceUtils.putBooleanAsync(context, "talk_back_2_way", isTwoWay);
    }

    public static boolean isTalkBackTwoWay(Context context) {
        // Defaults to false when nothing has been stored.
        return PreferenceUtils.getBoolean(context, "talk_back_2_way", false);
    }
}
