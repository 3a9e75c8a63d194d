/*
 * Static helpers that answer capability questions about a DeviceFeature. Most checks treat a null
 * feature as unsupported, but isNoMedia and hasSpeaker return true for null and
 * isPtzResetSupported requires a non-null feature. The AI checks wrap capAI in a new DeviceCapAIs
 * on each call. The PTZ checks choose between supportPTZ and supportPTZ2 from lens, channel,
 * player and zoom state, and clampZoomAt snaps zoom values on devices where is2LensesCapZoom is
 * true.
 */
package com.tg.app.helper;

import com.brirolin.base.toolkit.NetworkUtils;
import android.content.Context;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.device.feature.DeviceFeature;
import com.tg.app.R;
import com.tg.app.view.DefinitionHelper;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.data.bean.DeviceCapAIs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 设备功能特征 解析、使用逻辑当前类提供
 * <p>
 * {@link DeviceFeature }
 */
public class DeviceFeatureUtils {
    /**
     * 检测设备是否支持ai坐姿监测功能
     *
     * @param deviceFeature 设备特征
     * @return true              支持
     */
    public static boolean isSupportSittingPosition(DeviceFeature deviceFeature) {
        if (deviceFeature != null) {
            return new DeviceCapAIs(deviceFeature.capAI).isSupportSittingPosition();
        }
        return false;
    }

    /**
     * 到指定通道的云台是否支持
     * 非双镜头、非多通道设备使用第一(0)路的能力进行验证云台的能力
     *
     * @param deviceFeature 设备特征
     * @param channel       通道号
     * @return 如果当前云台支持则返回true ,false不支持
     */
    public static boolean isPtzSupportedOnLens(DeviceFeature deviceFeature, int channel) {
        // A null feature, or one with neither two lenses nor multiple channels, ignores the
        // channel and reads only supportPTZ, so null yields false.
        if (deviceFeature == null || (!deviceFeature.support2Lenses && !deviceFeature.supportMultiChannels)) {
            return deviceFeature != null && deviceFeature.supportPTZ;
        }
        // Channel 0 reads supportPTZ; every other value, including negative ones, reads
        // supportPTZ2.
        if (channel == 0) {
            return deviceFeature.supportPTZ;
        }
        return deviceFeature.supportPTZ2;
    }

    /**
     * 检测指定设备是否支持人体微缩功能
     *
     * @param deviceFeature 设备特征
     * @return true              支持
     */
    public static boolean isSupportTrackingCloseup(DeviceFeature deviceFeature) {
        if (deviceFeature != null) {
            return new DeviceCapAIs(deviceFeature.capAI).isSupportTrackingCloseup();
        }
        return false;
    }

    /**
     * 设备是否支持摔倒
     *
     * @param deviceFeature 设备特征
     * @return true              支持
     */
    public static boolean isSupportTumble(DeviceFeature deviceFeature) {
        if (deviceFeature != null) {
            return new DeviceCapAIs(deviceFeature.capAI).isSupportTumble();
        }
        return false;
    }

    public static List<String> getResolutionList(DeviceFeature deviceFeature) {
        // Arrays.asList returns a fixed-size view of the resource array, which allows the in-place
        // reverse below but would reject adds.
        List<String> devArray = Arrays.asList(ResourceUtil.getResources().getStringArray(R.array.camera_live_resolution));
        Collections.reverse(devArray);
        List<String> localArray = devArray;
        // Texts from DefinitionHelper replace the reversed resource list only when the device
        // reports its supported resolutions.
        if (deviceFeature != null && deviceFeature.getSupportResolutions() != null) {
            localArray = DefinitionHelper.getDefinitionTexts(deviceFeature);
        }
        // Copying into an ArrayList gives callers a list they can grow, which the fixed-size view
        // would not allow.
        List<String> dst = new ArrayList<>();
        dst.addAll(localArray);
        return dst;
    }

    /**
     * Uses the zoom feature at index 0.
     */
    public static float clampZoom(DeviceFeature deviceFeature, float value) {
        return clampZoomAt(deviceFeature, value, 0);
    }

    /**
     * 执行变焦到指定数据的时候
     */
    public static float clampZoomAt(DeviceFeature deviceFeature, float value, int index) {
        // A null feature, or one where is2LensesCapZoom is false, returns the value unchanged.
        if (!DeviceFeatureUtils.isDualLens(deviceFeature)) {
            return value;
        }
        DeviceFeature.ZoomFeature zoomFeature = deviceFeature.getZoomFeature(index);
        // Values that isAnalogZoom rejects pass through untouched; only values it accepts are
        // snapped.
        if (!zoomFeature.isAnalogZoom(value)) {
            return value;
        }
        // An accepted value snaps to one of two points: zoomDivider when isInEndArea holds,
        // otherwise 0. For example, with a divider of 2.0 it returns either 2.0 or 0.
        if (zoomFeature.isInEndArea(value)) {
            return zoomFeature.zoomDivider;
        } else {
            return 0;
        }
    }


    /**
     * @param deviceFeature 设备特征
     * @return 当前场景下设备是否支持PTZ
     */
    public static boolean isPtzSupported(DeviceFeature deviceFeature) {
        // Same fallback as isPtzSupportedOnLens: a plain single-lens device reads supportPTZ, and
        // null yields false.
        if (deviceFeature == null || (!deviceFeature.support2Lenses && !deviceFeature.supportMultiChannels)) {
            return deviceFeature != null && deviceFeature.supportPTZ;
        }

        // Multi-channel takes precedence over the two-lens case. Player 0 reads supportPTZ and any
        // other player reads supportPTZ2.
        if (deviceFeature.supportMultiChannels) {
            if (deviceFeature.currentPlayer == 0)
                return deviceFeature.supportPTZ;
            else
                return deviceFeature.supportPTZ2;
        } else {
            if(deviceFeature.is2LensesCapZoom()) {
                // A divider of 0 or less never counts as passed. With a divider of 3, zoomPos 3
                // reads supportPTZ and zoomPos 2.5 reads supportPTZ2.
                boolean pastDivider = deviceFeature.getZoomFeature(0).zoomDivider > 0 && deviceFeature.zoomPos >= deviceFeature.getZoomFeature(0).zoomDivider;
                return pastDivider ? deviceFeature.supportPTZ : deviceFeature.supportPTZ2;
            } else {
                // Without zoom capability the mapping runs the other way from the multi-channel
                // branch: player 0 reads supportPTZ2.
                if (deviceFeature.currentPlayer == 0)
                    return deviceFeature.supportPTZ2;
                else
                    return deviceFeature.supportPTZ;
            }
        }
    }

    /**
     * 是否支持自动增益模式
     *
     * @param deviceFeature 设备特征
     * @return true              支持
     */
    public static boolean isAecSupported(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.isAec;
    }

    /**
     * 是否支持 PTZ hold on reset 功能
     *
     * @return true             支持
     */
    public static boolean isPtzResetSupported(@NonNull DeviceFeature deviceFeature) {
        // There is no null guard, so callers must pass a feature.
        return deviceFeature.ptzReset;
    }

    /**
     * 双灯亮度  true：暗（软/硬）  false：强（软/硬）
     *
     * @param deviceFeature 设备特征
     * @return 双灯亮度  true：暗（软/硬）  false：强（软/硬）
     */
    public static boolean isDoubleLightDim(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.doubleLightDim;
    }

    /**
     * 设备是否支持AI开关
     *
     * @param deviceFeature 设备特征
     * @return true              支持
     */
    public static boolean isAiSwitchSupported(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.supportAiSwitch;
    }


    /**
     * 设备是否支持多通道特性
     *
     * @param deviceFeature 设备特征
     * @return true  支持
     */
    public static boolean isMultiChannel(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.supportMultiChannels;
    }


    /**
     * 设备特效定时开关
     * isDoubleLightTimer
     *
     * @param deviceFeature 设备特征
     * @return 设备特效定时开关
     */
    public static boolean isDoubleLightTimer(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.doubleLightTimer;
    }

    /**
     * 设备是否不支持媒体文件列表
     *
     * @return true             不支持
     */
    public static boolean isNoMedia(DeviceFeature deviceFeature) {
        // A null feature is treated as having no media list.
        return deviceFeature == null || deviceFeature.noMedia;
    }

    /**
     * 设备是否支持麦克风
     * 硬件是否插入了麦克风模块
     *
     * @param deviceFeature 设备特征
     */
    public static boolean hasMicrophone(DeviceFeature deviceFeature) {
        // Either flag is enough: a mutable microphone, or a microphoneInfo equal to "Yes".
        return deviceFeature != null && (deviceFeature.supportMicrophoneMuteable || StringUtils.equalsSafe(deviceFeature.microphoneInfo, "Yes"));
    }

    /**
     * 设备是否支持扬声器
     * 硬件是否插入了扬声器模块
     *
     * @param deviceFeature 设备特征
     */
    public static boolean hasSpeaker(DeviceFeature deviceFeature) {
        // Unlike most checks here, a null feature counts as having a speaker.
        if (deviceFeature == null) {
            return true;
        }
        return deviceFeature.supportSpeaker;
    }

    /**
     * 设备是否支持图像竖排显示
     *
     * @param deviceFeature 设备特征
     */
    public static boolean isVertOnly(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.vertOnly;
    }


    /**
     * 是否表位摄像头
     *
     * @param deviceFeature 设备特征
     */
    public static boolean isWatchPos(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.watchPos;
    }


    /**
     * 是否多通道ptz
     *
     * @param deviceFeature 设备特征
     */
    public static boolean isPtzMultiChannel(DeviceFeature deviceFeature) {
        // True only when PTZ is supported for the current player state and the device is
        // multi-channel.
        return isPtzSupported(deviceFeature) && isMultiChannel(deviceFeature);
    }


    /**
     * 设备的录制模式
     *
     * @param deviceFeature 设备特征
     */
    public static byte getRecordMode(DeviceFeature deviceFeature) {
        return deviceFeature != null ? deviceFeature.getRecordFun() : 0;
    }

    /**
     * 是否由不支持多通道摄像头变为支持多通道摄像头
     *
     * @param beforeDeviceFeature 编辑前的设备功能特征
     * @param afterDeviceFeature  编辑后的设备功能特征
     */
    public static boolean becomesMultiChannel(DeviceFeature beforeDeviceFeature, DeviceFeature afterDeviceFeature) {
        // A null before-feature counts as not multi-channel, so going from null to a multi-channel
        // feature returns true.
        return !isMultiChannel(beforeDeviceFeature) && isMultiChannel(afterDeviceFeature);
    }

    /**
     * 检测是否是只支持水平拿取的相机
     *
     * @param deviceFeature 设备功能特征数据
     * @return 是否只支持水平拿取
     */
    public static boolean isHorZOnly(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.horZOnly;
    }

    /**
     * 是否支持 PIR 被动红外
     *
     * @param deviceFeature 设备功能特征
     */
    public static boolean isPirSupported(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.supportPIR;
    }


    /**
     * 检测是否是支持连续对焦
     *
     * @param deviceFeature 设备功能特征数据
     * @return 是否支持连续对焦
     */
    public static boolean isMfocus(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.mfocus;
    }

    /**
     * 是否支持巡航
     *
     * @param deviceFeature 设备功能特征数据
     * @return true 支持巡航
     */
    public static boolean isCruise(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.cruise;
    }

    /**
     * 是否双镜头
     *
     * @param deviceFeature 设备功能特征数据
     * @return true 双镜头
     */
    public static boolean isDualLens(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.is2LensesCapZoom();
    }


    /**
     * 是否多通道并且网络正常
     *
     * @param deviceFeature 设备功能特征数据
     * @param context       上下文
     * @return true 多通道并且网络正常
     */
    public static boolean isMultiChannelOnNetwork(DeviceFeature deviceFeature, Context context) {
        // The network is checked only for multi-channel devices, because the && stops early
        // otherwise.
        return DeviceFeatureUtils.isMultiChannel(deviceFeature) && NetworkUtils.isNetworkAvailable(context);
    }
}
