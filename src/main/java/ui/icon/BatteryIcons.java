/*
 * Static helpers for battery display. One reads a battery setting from preferences, keyed by uuid
 * and order. The other picks a battery drawable for an ImageView from the charging state, the
 * percentage and whether the device is a camera.
 */
package ui.icon;

import android.view.View;
import android.widget.ImageView;

import com.module.commonui.R;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.appcommon.android.AppContextHolder;

public class BatteryIcons {

    public static boolean isBatteryUuidEnabled(int order, String uuid) {
        // Defaults to enabled when no preference was ever stored. The key joins the prefix, uuid
        // and order with no separator, so uuid "ab" and order 3 give
        // pre_settings_battery_uuid_ab3.
        boolean flag = true;
        if (PreferenceUtils.containsKey(AppContextHolder.getAppContext(), "pre_settings_battery_uuid_" + uuid + order)) {
            flag = PreferenceUtils.getBoolean(AppContextHolder.getAppContext(), "pre_settings_battery_uuid_" + uuid + order);
        }
        return flag;
    }

    /**
     * @param isCharger  1插电
     * @param batPercent -1无电量
     */
    public static void setBatteryIcon(ImageView ivBattery, int isCharger, int batPercent, boolean isCamera) {
        // The icon is hidden only when both inputs are -1. No branch below sets it visible again,
        // so otherwise visibility stays as the caller left it.
        if (isCharger == -1 && batPercent == -1) {
            ivBattery.setVisibility(View.GONE);
            return;
        }

        // Any isCharger value other than 1, including -1, takes the non-charging set. Both sets
        // use the same bands: below 20, 20 to 39, 40 to 59, 60 to 79, and 80 or more. For example,
        // 45 percent while charging selects the charge50 image.
        if (isCharger == 1) {
            // A percentage of -1 with a known charger state falls into this lowest band. While
            // charging, isCamera picks the passive variants.
            if (batPercent < 20) {
                ivBattery.setImageResource(isCamera ? R.drawable.ic_brirolin_battery_passive_charge10 : R.drawable.ic_brirolin_battery_charge10);
            } else if (batPercent < 40) {
                ivBattery.setImageResource(isCamera ? R.drawable.ic_brirolin_battery_passive_charge30 : R.drawable.ic_brirolin_battery_charge30);
            } else if (batPercent < 60) {
                ivBattery.setImageResource(isCamera ? R.drawable.ic_brirolin_battery_passive_charge50 : R.drawable.ic_brirolin_battery_charge50);
            } else if (batPercent < 80) {
                ivBattery.setImageResource(isCamera ? R.drawable.ic_brirolin_battery_passive_charge90 : R.drawable.ic_brirolin_battery_charge90);
            } else {
                ivBattery.setImageResource(isCamera ? R.drawable.ic_brirolin_battery_passive_charge100 : R.drawable.ic_brirolin_battery_charge100);
            }
        } else {
            // Here isCamera chooses the plain set over the solar set.
            if (batPercent < 20) {
                ivBattery.setImageResource(isCamera ? R.drawable.icon_camera_player_battery_svg10 : R.drawable.icon_camera_solar_player_battery_svg10);
            } else if (batPercent < 40) {
                ivBattery.setImageResource(isCamera ? R.drawable.icon_camera_player_battery_svg30 : R.drawable.icon_camera_player_solar_battery_svg30);
            } else if (batPercent < 60) {
                ivBattery.setImageResource(isCamera ? R.drawable.icon_camera_player_battery_svg50 : R.drawable.icon_camera_player_solar_battery_svg50);
            } else if (batPercent < 80) {
                ivBattery.setImageResource(isCamera ? R.drawable.icon_camera_player_battery_svg90 : R.drawable.icon_camera_player_solar_battery_svg90);
            } else {
                ivBattery.setImageResource(isCamera ? R.drawable.icon_camera_player_battery_svg100 : R.drawable.icon_camera_player_solar_battery_svg100);
            }
        }
    }
}
