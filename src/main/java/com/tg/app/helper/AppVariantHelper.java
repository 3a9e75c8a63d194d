/*
 * Tells app variants apart by substrings of the running package name, and reshapes the list of
 * video definition labels for one variant. needsDefinitionFix decides whether a list needs the
 * rewrite that adjustDefinitions then applies in place, using the string resources for normal,
 * high, full-high and UHD definition.
 */
package com.tg.app.helper;

import android.widget.CheckBox;
import android.widget.TextView;

import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;

import java.util.ArrayList;
import java.util.List;

public class AppVariantHelper {
    private static final String BRAND_APP_PACKAGE = "com.norrator.duomige";
    private static final String CUSTOM_DEFINITION_APP_PACKAGE = "com.norrator.qmsy";
    private static final String CAMERA_APP_PACKAGE = "com.norrator.wecam";
    private static final String BRAND_SUFFIX = ".buguniao";

    public static boolean isBrandApp() {
        String name = AppContextHolder.getAppContext().getPackageName();
        TgLogger.debug(BRAND_APP_PACKAGE, "name = " + name);
        // The package name is lowercased before the substring test, so the match ignores case. An
        // empty name gives false.
        return !StringUtils.isEmpty(name) && name.toLowerCase().contains(BRAND_APP_PACKAGE);
    }

    public static boolean isCustomDefinitionApp() {
        String name = AppContextHolder.getAppContext().getPackageName();
        TgLogger.debug(CUSTOM_DEFINITION_APP_PACKAGE, "name = " + name);
        return !StringUtils.isEmpty(name) && name.toLowerCase().contains(CUSTOM_DEFINITION_APP_PACKAGE);
    }

    public static boolean isBrandSuffixApp() {
        String name = AppContextHolder.getAppContext().getPackageName();
        TgLogger.debug(CUSTOM_DEFINITION_APP_PACKAGE, "name = " + name);
        return !StringUtils.isEmpty(name) && name.toLowerCase().contains(BRAND_SUFFIX);
    }

    /**
     * Only the custom-definition variant ever needs a fix. Null or one-entry lists always need it,
     * and lists with 4 or 5 distinct labels never do. Otherwise the last entry decides: a fix is
     * needed when it contains "sd" or is part of the normal-definition text. For example, [a, b,
     * sd] has 3 distinct labels and ends in "sd", so the result is true.
     */
    public static boolean needsDefinitionFix(List<String> definitions) {
        boolean needsFix = false;
        if (!isCustomDefinitionApp()) {
            return false;
        }
        if (definitions == null || definitions.size() <= 1) {
            return true;
        }
        List list = new ArrayList();
        list.add(definitions.get(0));
        for (int i = 1; i < definitions.size(); i++) {
            if (!list.contains(definitions.get(i))) {
                list.add(definitions.get(i));
            }
        }
        if (list.size() == 4) {
            return false;
        }
        if (list.size() == 5) {
            return false;
        }
        String minimumDefinition = definitions.get(definitions.size() - 1);
        String normalDefinition = ResourceUtil.getString(R.string.normal_definition);
        if (StringUtils.contains(minimumDefinition, "sd") || StringUtils.contains(normalDefinition, minimumDefinition)) {
            needsFix = true;
        }
        return needsFix;
    }

    /**
     * The list needs at least one entry. The method remembers the last index whose label repeats
     * an earlier one and forces the last entry to the high-definition label. It then walks upward
     * and moves any entry that contains the one below it up one level: normal to high, high to
     * full high, full high to UHD. For [x, y] with no repeat, y becomes high; x also moves up to
     * full high if it is the high label. With a repeat, the walk skips index 0, which finally
     * takes the label at the repeat index.
     */
    public static void adjustDefinitions(List<String> definitions) {
        List list = new ArrayList();
        list.add(definitions.get(0));
        int duplicateIndex = -1;
        for (int i = 1; i < definitions.size(); i++) {
            if (!list.contains(definitions.get(i))) {
                list.add(definitions.get(i));
            } else {
                duplicateIndex = i;
            }
        }
        int stopIndex = duplicateIndex == -1 ? -1 : 0;
        definitions.set(definitions.size() - 1, ResourceUtil.getString(R.string.high_definition));
        for (int i = definitions.size() - 2; i > stopIndex; i--) {
            if (StringUtils.contains(definitions.get(i), definitions.get(i + 1))) {
                if (StringUtils.equalsSafe(ResourceUtil.getString(R.string.normal_definition), definitions.get(i))) {
                    definitions.set(i, ResourceUtil.getString(R.string.high_definition));
                } else if (StringUtils.equalsSafe(ResourceUtil.getString(R.string.high_definition), definitions.get(i))) {
                    definitions.set(i, ResourceUtil.getString(R.string.full_high_definition));
                } else if (StringUtils.equalsSafe(ResourceUtil.getString(R.string.full_high_definition), definitions.get(i))) {
                    definitions.set(i, ResourceUtil.getString(R.string.full_high_definition_uhd));
                }
            }
        }
        if (duplicateIndex != -1) {
            definitions.set(0, definitions.get(duplicateIndex));
        }
    }

    /**
     * Puts the slow-flash wording on the three flash controls.
     */
    public static void setFlashTexts(TextView flashRate, CheckBox flashSeek, TextView endFlash) {
        flashRate.setText(R.string.txt_light_flash_slowly);
        flashSeek.setText(R.string.txt_light_flashing_slowly);
        endFlash.setText(R.string.txt_no_slow_flash);
    }
}
