/*
 * Turns an integer level code into an entry of a device's supported resolution list, and then into
 * a localized label, a player icon or a list position. getResolutionAt and getResolutionIndex pick
 * the entry the same way for codes 1, 2, 3 and 5. The label and icon methods map short codes such
 * as sd, hd, fhd, uhd, fud and wqhd to resources. When the device has no supported list,
 * getDefinitionText, getDefinitionIcon and getResolutionIndex fall back to two levels: code 5
 * means normal or sd, and any other code means high or hd.
 */
package com.tg.app.view;

import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.device.feature.DeviceFeature;
import com.tg.app.R;
import com.tg.appcommon.android.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class DefinitionHelper {

    /**
     * Returns null when the supported list has fewer than two entries. Returns an empty string
     * when no entry is picked for the code, for example code 2 on a three-entry list. Otherwise it
     * returns the label, which is itself null for an unrecognized short code.
     */
    public static String getDefinitionText(DeviceFeature dev, int res) {
        if (dev.getSupportResolutions() != null) {
            if (dev.getSupportResolutions().size() < 2) {
                return null;
            }

            String resolution = getResolutionAt(dev, res);
            if (!TextUtils.isEmpty(resolution)) {
                return getDefinitionTextFromResolution(resolution);
            } else {
                return "";
            }
        } else {
            Resources resources = ResourceUtil.getResources();
            if (res == 5) {
                return resources.getString(R.string.normal_definition);
            } else {
                return resources.getString(R.string.high_definition);
            }
        }
    }

    /**
     * uhd and fud share the fhd label, and only wqhd gets the uhd label.
     */
    private static String getDefinitionTextFromResolution(String resolution) {
        Resources resources = ResourceUtil.getResources();
        if (StringUtils.equalsSafe(resolution, "sd")) {
            return resources.getString(R.string.normal_definition);
        } else if (StringUtils.equalsSafe(resolution, "hd")) {
            return resources.getString(R.string.high_definition);
        } else if (StringUtils.equalsSafe(resolution, "fhd")) {
            return resources.getString(R.string.full_high_definition);
        } else if (StringUtils.equalsSafe(resolution, "uhd")) {
            return resources.getString(R.string.full_high_definition);
        } else if (StringUtils.equalsSafe(resolution, "fud")) {
            return resources.getString(R.string.full_high_definition);
        } else if (StringUtils.equalsSafe(resolution, "wqhd")) {
            return resources.getString(R.string.full_high_definition_uhd);
        } else {
            return null;
        }
    }

    /**
     * Picks the list entry for a code: 1 takes the first, 0 and 5 the last, 2 the second only on
     * lists longer than three, and 3 the third on four-entry lists or else the middle (size / 2).
     * For [sd, hd, fhd] the results are 1→sd, 2→null, 3→hd and 5→fhd. Callers must make sure the
     * list is non-null and non-empty, since get(0) or get(size - 1) would throw on an empty list.
     */
    private static String getResolutionAt(DeviceFeature dev, int index) {
        int size = dev.getSupportResolutions().size();

        switch (index) {
            case 1:
                return dev.getSupportResolutions().get(0);
            case 2:
                if (size > 3) {
                    return dev.getSupportResolutions().get(1);
                } else {
                    return null;
                }
            case 3:
                if (size == 4) {
                    return dev.getSupportResolutions().get(2);
                } else {
                    return dev.getSupportResolutions().get(size / 2);
                }
            case 0:
            case 5:
                return dev.getSupportResolutions().get(size - 1);
            default:
                return null;
        }
    }

    /**
     * Labels are added in list order and unknown codes are skipped, so the result can be shorter
     * than the supported list. Its positions may then not line up with getResolutionIndex. With no
     * supported list it returns null.
     */
    @NonNull
    public static List<String> getDefinitionTexts(DeviceFeature dev) {
        if (dev.getSupportResolutions() != null) {
            List<String> value = new ArrayList<>();
            Resources resources = ResourceUtil.getResources();

            for (String resolution : dev.getSupportResolutions()) {

                if (StringUtils.equalsSafe(resolution, "sd")) {
                    value.add(resources.getString(R.string.normal_definition));
                } else if (StringUtils.equalsSafe(resolution, "hd")) {
                    value.add(resources.getString(R.string.high_definition));
                } else if (StringUtils.equalsSafe(resolution, "fhd")) {
                    value.add(resources.getString(R.string.full_high_definition));
                } else if (StringUtils.equalsSafe(resolution, "uhd")) {
                    value.add(resources.getString(R.string.full_high_definition));
                } else if (StringUtils.equalsSafe(resolution, "fud")) {
                    value.add(resources.getString(R.string.full_high_definition));
                } else if (StringUtils.equalsSafe(resolution, "wqhd")) {
                    value.add(resources.getString(R.string.full_high_definition_uhd));
                }
            }

            return value;
        } else {
            return null;
        }
    }

    /**
     * Unlike getDefinitionText, this accepts a one-entry list. A null device, an empty list, no
     * picked entry or an unrecognized code all yield 0. uhd has its own icon here even though its
     * label is the same as fhd's.
     */
    public static int getDefinitionIcon(DeviceFeature dev, int res) {
        if (dev == null) return 0;

        int value = 0;

        if (dev.getSupportResolutions() != null) {
            if (dev.getSupportResolutions().isEmpty()) {
                return value;
            }
            String resolution = getResolutionAt(dev, res);

            if (StringUtils.equalsSafe(resolution, "sd")) {
                return R.mipmap.icon_camera_player_sd;
            } else if (StringUtils.equalsSafe(resolution, "hd")) {
                return R.mipmap.icon_camera_player_hd;
            } else if (StringUtils.equalsSafe(resolution, "fhd")) {
                return R.mipmap.icon_camera_player_fhd;
            } else if (StringUtils.equalsSafe(resolution, "uhd")) {
                return R.mipmap.icon_camera_player_uhd;
            } else if (StringUtils.equalsSafe(resolution, "fud")) {
                return R.mipmap.icon_camera_player_fhd;
            } else if (StringUtils.equalsSafe(resolution, "wqhd")) {
                return R.mipmap.icon_camera_player_wqhd;
            }
        } else {
            if (res == 5) {
                value = R.mipmap.icon_camera_player_sd;
            } else {
                value = R.mipmap.icon_camera_player_hd;
            }
        }

        return value;
    }

    /**
     * Returns the position getResolutionAt would read, with two exceptions: code 2 on a list of
     * three or fewer gives 0 instead of no entry, and code 0 gives 0 rather than the last
     * position. Without a supported list, code 5 maps to 1 and everything else to 0, matching the
     * two-level fallback.
     */
    public static int getResolutionIndex(DeviceFeature dev, int res){
       int size;
        if (dev.getSupportResolutions() != null) {
            // Lists with fewer than two entries give position 0 for every code.
            if (dev.getSupportResolutions().size() < 2) {
                return 0;
            }

            size = dev.getSupportResolutions().size();
            switch (res) {
                case 1:
                    return 0;
                case 2:
                    if (size > 3) {
                        return 1;
                    } else {
                        return 0;
                    }
                case 3:
                    if (size == 4) {
                        return 2;
                    } else {
                        return size / 2;
                    }
                case 5:
                    return size - 1;
                default:
                    return 0;
            }

        } else {
            if (res == 5) {
                return 1;
            } else {
                return 0;
            }
        }
    }

}
