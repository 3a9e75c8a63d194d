/*
 * Returns the country/region code saved in preferences, falling back to the first entry of a
 * string-array resource, and cuts off everything from the first opening parenthesis onward.
 */
package com.tg.appcommon.android;

import android.content.Context;
import android.text.TextUtils;

import com.module.appcommon.R;
import com.brirolin.base.toolkit.PreferenceUtils;

/**
 * 国家代码帮助类
 */
public class CountryCodeHelper {

    /**
     * 获取保存的国家区域代码
     *
     * @return 国家区域代码
     */
    public static String getCountryCode(Context context) {
        // 获取保存的国家区域代码
        String code = PreferenceUtils.getString(context, "pre_country_region_code");
        if (TextUtils.isEmpty(code)) {
            // 未初始化时，使用默认值
            String[] codes = context.getResources().getStringArray(R.array.country_regionEx);
            code = codes[0];
        }
        // For example, a stored value such as "+1(US)" has "(" at index 2, so only "+1" is
        // returned.
        if (code.contains("+") || code.contains("(")) {
            int idx = code.indexOf("(");
            if (idx < 0 || idx >= code.length()) {
                idx = 0;
            }
            // 截取括号之前的部分
            code = code.substring(0, idx);
        }
        return code;
    }
}
