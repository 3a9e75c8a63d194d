package com.tg.appcommon.android;

import java.util.regex.Pattern;

/**
 * Tells whether an account name is a phone number or an e-mail address. Phone numbers are taken
 * without the area code: 5 to 15 digits (the E.164 maximum), an optional leading "+".
 */
public class AccountValidator {

    private static final Pattern MOBILE = Pattern.compile("^\\+?\\d{5,15}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isMobile(String account) {
        return account != null && MOBILE.matcher(account.trim()).matches();
    }

    public static boolean isEmail(String account) {
        return account != null && EMAIL.matcher(account.trim()).matches();
    }
}
