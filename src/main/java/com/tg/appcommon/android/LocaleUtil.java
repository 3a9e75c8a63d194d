/*
 * Reads and switches the app's display language. The query methods compare the result of
 * getLanguage, which reads the string resource R.string.language through ResourceUtil. Their
 * answer therefore follows whichever resource set is active, not the system Locale. getCountry
 * instead reads the country of the current configuration locale. setLocale writes a new Locale
 * into the context's Resources configuration, taking the LocaleList path on API 24 and later and
 * the single-locale path below, and logs the default locale before and after.
 */
package com.tg.appcommon.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.module.appcommon.R;

import java.util.Locale;

/**
 * app国际化多语言工具
 *
 */
public class LocaleUtil {
	
	/** 美国英语 */
	public static final String LANGUAGE_EN_US = "en-us";
    //英语
	public static final String LANGUAGE_EN = "en";
	//简体中文
    public static final String LANGUAGE_ZH_CN = "zh-cn";

	/**
	 * 获取国家信息
	 * @param context Context
	 */
	public static String getCountry(Context context) {
		Locale sysLocale = context.getResources().getConfiguration().locale;
		return sysLocale.getCountry();
	}
	
	/**
	 * 是否为简体中文
	 * @param context Context
	 */
    public static boolean isSimplifiedChinese(Context context) {
        // Exact, case-sensitive match, so a resource value of "zh-tw" or "ZH-CN" gives false.
        return LANGUAGE_ZH_CN.equals(getLanguage(context));
    }

    /**
     * @return 繁体中文语言设置
     */
    private static Locale getTraditionalChineseLocale() {
        // Returns the constant for zh_TW:Chinese(Chinese,TW)
        Log.d("LocaleConfig", "配置语言...language=" + Locale.getDefault().getLanguage());
        return Locale.TRADITIONAL_CHINESE;
    }

    public static void setLocale(Context context, String language) {
        Log.d("LocaleConfig", "配置语言...默认locale=" + Locale.getDefault());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setLocaleApi24(context, language);
        } else {
            setLocaleLegacy(context, language);
        }
        getTraditionalChineseLocale();
    }

    /**
     * 是否为中文
     *
     * @param context
     * @return true: 中文 false:非中文
     */
    public static boolean isChineseLocale(Context context) {
        // True for any value with the "zh-" prefix, e.g. "zh-cn" or "zh-tw", but false for a bare
        // "zh".
        return getLanguage(context).startsWith("zh-");
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static void setLocaleApi24(Context context, String language){

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        Locale locale = new Locale(language);
        LocaleList localeList = new LocaleList(locale);
        // This also replaces the process-wide default locale list, so later Locale.getDefault
        // calls anywhere in the app see the new language.
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);
        context.createConfigurationContext(config);
        // Pushes the change into the existing Resources, so strings loaded afterwards through this
        // context use the new locale; views that are already inflated keep their text.
        resources.updateConfiguration(config,dm);
    }

    @SuppressWarnings("deprecation")
    private static void setLocaleLegacy(Context context, String language){
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        Locale locale = new Locale(language);
        // Unlike the API 24 path, this leaves Locale.getDefault unchanged and only updates the
        // Resources configuration.
        config.setLocale(locale);
        resources.updateConfiguration(config,dm);
    }

    /**
     * 是否为简体中文
     * @param context context
     * @return 是否为简体中文
     */
    public static boolean isSimplifiedChineseLanguage(Context context) {
        return TextUtils.equals(getLanguage(context), LANGUAGE_ZH_CN);
    }

    public static boolean isEnglishUs(Context context) {
        return TextUtils.equals(getLanguage(context), LANGUAGE_EN_US);
    }

    /**
     * 获取语言信息
     * @param context 上下文
     * @return 语言信息
     */
    public static String getLanguage(Context context) {
        return ResourceUtil.getString(R.string.language);
    }
}
