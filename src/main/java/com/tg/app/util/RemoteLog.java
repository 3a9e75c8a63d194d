package com.tg.app.util;

import com.tg.appcommon.android.TgLogger;

/**
 * Reports an event worth looking at from afar: it goes to the app's log at error level, the log
 * the app uploads for support.
 */
public class RemoteLog {

    public static void report(String tag, String message) {
        TgLogger.error(tag, message);
    }
}
