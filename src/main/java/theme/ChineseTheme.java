package theme;

import com.tg.appcommon.router.ModuleProvider;

/**
 * Called where the login and register screens find the app in Chinese: reports it through the
 * same "user_sign" event the login screen's buttons use.
 */
public class ChineseTheme {

    public static void apply() {
        ModuleProvider.getCarModule().trackEvent("user_sign", "login_show_zh");
    }
}
