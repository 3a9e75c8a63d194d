/*
 * Reads a clockwise video rotation in degrees from a device's JSON ability string. It returns 90,
 * 180 or 270 for a matching value and 0 for anything else, including an empty string.
 */
package com.brirolin.module.media.play.decoration;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brirolin.base.toolkit.StringUtils;

public class RotationParser {

    public static final String ROTATE_KEY = "RotateVideo";

    public static final String ROTATE_90 = "CW90";
    public static final String ROTATE_180 = "CW180";
    public static final String ROTATE_270 = "CW270";

    public static int parseRotation(String abilities) {

        if (TextUtils.isEmpty(abilities)) {
            return 0;
        }

        // Lowercasing the whole text makes both key and value case-insensitive, so
        // {"RotateVideo":"CW90"} and {"rotatevideo":"cw90"} both give 90.
        abilities = abilities.toLowerCase();

        JSONObject jsonObject = JSON.parseObject(abilities);

        if (jsonObject != null) {
            String rotate = jsonObject.getString(ROTATE_KEY.toLowerCase());

            if (StringUtils.equalsSafe(rotate, ROTATE_90.toLowerCase())) {
                return 90;
            } else if (StringUtils.equalsSafe(rotate, ROTATE_180.toLowerCase())) {
                return 180;
            } else if (StringUtils.equalsSafe(rotate, ROTATE_270.toLowerCase())) {
                return 270;
            }
        }

        return 0;
    }
}
