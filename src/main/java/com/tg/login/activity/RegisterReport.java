package com.tg.login.activity;

import com.tg.appcommon.router.ModuleProvider;

/**
 * Reports that the register screen was shown, through the same "user_sign" event the register
 * screen's buttons report.
 */
public class RegisterReport {

    public static class Reporter {
        public static void report() {
            ModuleProvider.getCarModule().trackEvent("user_sign", "register_show");
        }
    }
}
