/*
 * Stand-in for Tencent Mars xlog's Log facade (com.tencent.mars:mars-xlog is not served by Maven
 * Central). Same static calls the app makes; lines go to the installed LogImp (Xlog), or to
 * android.util.Log while none is installed.
 */
package com.tencent.mars.xlog;

/**
 * Forwards the static calls through a one-method LogImp, unlike the real per-level interface, and
 * echoes each line to android.util.Log when no LogImp is set or console output is on.
 */
public class Log {

    public interface LogImp {
        void log(int level, String tag, String msg);

        void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays);

        void appenderFlush(boolean isSync);
    }

    static final int LEVEL_VERBOSE = 0;
    static final int LEVEL_DEBUG = 1;
    static final int LEVEL_INFO = 2;
    static final int LEVEL_WARNING = 3;
    static final int LEVEL_ERROR = 4;

    private static LogImp logImp;
    private static boolean consoleLogOpen = true;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
        if (logImp != null) {
            logImp.appenderOpen(level, mode, cacheDir, logDir, namePrefix, cacheDays);
        }
    }

    public static void appenderFlushSync(boolean isSync) {
        if (logImp != null) {
            logImp.appenderFlush(isSync);
        }
    }

    public static void v(String tag, String msg) {
        log(LEVEL_VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(LEVEL_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(LEVEL_INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(LEVEL_WARNING, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(LEVEL_ERROR, tag, msg);
    }

    private static void log(int level, String tag, String msg) {
        if (logImp != null) {
            logImp.log(level, tag, msg);
        }
        if (logImp == null || consoleLogOpen) {
            android.util.Log.println(android.util.Log.VERBOSE + level, tag, String.valueOf(msg));
        }
    }
}
