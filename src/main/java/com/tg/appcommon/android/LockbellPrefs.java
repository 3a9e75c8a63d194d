/*
 * Holds one shared key string constant for the lockbell password preference.
 */
package com.tg.appcommon.android;

public class LockbellPrefs {
    public static final String LOCKBELL_PWD_KEY = "key_lockbell_pwd";

}
