/*
 * Static logger whose level methods share one path. A message is dropped if its level is below
 * logLevel, or if its tag or message is null. When logcatEnabled, it is written to logcat under a
 * TG#-prefixed tag, and it is then passed to XLogProxy with the bare tag. The level methods catch
 * every Throwable, so a failure inside them never reaches the caller. init should run at startup
 * to record the process name and initialize XLogProxy. The Format variants format first and then
 * follow the same path.
 */
package com.tg.appcommon.android;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.brirolin.module.log.XLogProxy;

import java.util.List;
import java.util.Properties;

public class TgLogger {
    /**
     * Prepended to logcat tags; XLogProxy receives the tag without it.
     */
    public static final String TAG_PREFIX = "TG#";

    /**
     * Levels rise with severity, and a call passes when its level is at least logLevel. With
     * logLevel 3, verbose and debug are dropped.
     */
    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_WARN = 4;
    public static final int LEVEL_ERROR = 5;

    /**
     * Written under the class lock in setLogLevel; the log methods read it without locking.
     */
    private static int logLevel = LEVEL_VERBOSE;
    /**
     * While this is false, callerLocation returns an empty string and nothing is appended to
     * messages.
     */
    private static boolean locationEnabled = false;

    /**
     * Set by init with the package name removed, so com.example.app:remote becomes :remote. The
     * main process becomes an empty string, which infoWithProcess leaves unprefixed.
     */
    private static String processName;

    /**
     * Gates only the logcat output; XLogProxy still receives every message that passes the level
     * and null checks.
     */
    private static boolean logcatEnabled = true;

    /**
     * 初始化日志工具
     *
     * @param context app context
     */
    public static void init(Context context) {
        processName = getProcessName(context);
        if (processName != null) {
            // replace removes the package name wherever it occurs in the process name.
            processName = processName.replace(context.getPackageName(), "");
        }
        XLogProxy.init(context);
    }

    /**
     * 设置是否输出到控制台
     *
     * @param enabled true 输出日志， false 不输出
     */
    public static void setLogcatEnabled(boolean enabled) {
        // Uses the same class lock as setLogLevel; the log methods read the flag without it.
        synchronized (TgLogger.class) {
            logcatEnabled = enabled;
        }
    }

    private static String getProcessName(Context context) {
        // Tries Application.getProcessName on API 28 and later, then the running process whose pid
        // matches this one, then the package name. Any Throwable yields null.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = Application.getProcessName();
                if (!TextUtils.isEmpty(processName)) {
                    return processName;
                }
            }

            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
            if (processList != null && processList.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo info : processList) {
                    if (info == null) {
                        continue;
                    }
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }

            String packageName = context.getPackageName();
            if (packageName != null) {
                return packageName;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    private TgLogger() {
    }

    /**
     * 打印错误日志
     *
     * @param tag 模块标识
     * @param msg 日志内容
     */
    public static void error(String tag, String msg) {
        try {
            // Error is the highest level, so it is dropped only when logLevel is set above 5.
            if (LEVEL_ERROR < logLevel) {
                return;
            }

            if (tag == null || msg == null) {
                return;
            }

            // The location is appended to msg itself, so XLogProxy receives it too, not only
            // logcat.
            if (logcatEnabled) {
                msg += callerLocation(2);
                Log.e(TAG_PREFIX + tag, msg);
            }

            // Forwarded even when logcat output is off.
            XLogProxy.logError(tag, msg);
        } catch (Throwable e) {
        }
    }

    /**
     * 打印错误日志
     *
     * @param tag     模块标识
     * @param msg     日志内容格式
     * @param objects 日志内容
     */
    public static void errorFormat(String tag, String msg, Object... objects) {
        try {
            // Formatting happens before the level check, so its cost is paid even for dropped
            // messages. A format error keeps the raw format string and still logs it.
            if (objects != null && objects.length > 0) {
                try {
                    msg = String.format(msg, objects);
                } catch (Throwable e) {
                }
            }
            if (LEVEL_ERROR < logLevel) {
                return;
            }

            if (tag == null || msg == null) {
                return;
            }

            if (logcatEnabled) {
                msg = msg + callerLocation(2);
                Log.e(TAG_PREFIX + tag, msg);
            }

            XLogProxy.logError(tag, msg);
        } catch (Throwable e) {
        }
    }

    /**
     * 打印警告日志
     *
     * @param tag 模块标识
     * @param msg 日志内容
     */
    public static void warn(String tag, String msg) {
        try {
            if (LEVEL_WARN < logLevel) {
                return;
            }

            if (tag == null || msg == null) {
                return;
            }

            if (logcatEnabled) {
                msg += callerLocation(2);
                Log.w(TAG_PREFIX + tag, msg);
            }

            XLogProxy.logWarn(tag, msg);
        } catch (Throwable e) {
        }
    }

    /**
     * 打印警告日志
     *
     * @param tag     模块标识
     * @param msg     日志内容格式
     * @param objects 日志内容
     */
    public static void warnFormat(String tag, String msg, Object... objects) {
        try {
            // Unlike errorFormat and debugFormat, a bad format or argument, such as %d with a
            // String, throws into the outer catch, and the message is dropped entirely.
            if (objects != null && objects.length > 0) {
                msg = String.format(msg, objects);
            }
            if (LEVEL_WARN < logLevel) {
                return;
            }

            if (tag == null || msg == null) {
                return;
            }

            if (logcatEnabled) {
                msg = msg + callerLocation(2);
                Log.w(TAG_PREFIX + tag, msg);
            }

            XLogProxy.logWarn(tag, msg);
        } catch (Throwable e) {
        }
    }

    /**
     * 打印报告日志
     *
     * @param tag 模块标识
     * @param msg 日志内容
     */
    public static void infoWithLocation(String tag, String msg, boolean location) {
        try {
            // The location flag only controls the appended caller location; the message is sent
            // either way.
            if (LEVEL_INFO < logLevel) {
                return;
            }

            if (tag == null || msg == null) {
                return;
            }

            if (logcatEnabled) {
                if (location) {
                    msg += callerLocation(2);
                }

                Log.i(TAG_PREFIX + tag, msg);
            }

            XLogProxy.logInfo(tag, msg);
        } catch (Throwable e) {
        }
    }

    /**
     * 打印报告日志
     *
     * @param tag     模块标识
     * @param msg     日志内容
     * @param objects 格式
     */
    public static void infoFormat(String tag, String msg, Object... objects) {
        try {
            // Formats before the level check, and as in warnFormat, a format error drops the whole
            // message.
            if (objects != null && objects.length > 0) {
                msg = String.format(msg, objects);
            }
            if (LEVEL_INFO < logLevel) {
                return;
            }
            if (tag == null || msg == null) {
                return;
            }

            if (logcatEnabled) {
                msg = msg + callerLocation(2);
                Log.i(TAG_PREFIX + tag, msg);
            }

            XLogProxy.logInfo(tag, msg);
        } catch (Throwable e) {
        }
    }

    public static void infoWithProcess(String tag, String message) {
        try {
            if (LEVEL_INFO < logLevel) {
                return;
            }

            if (tag == null || message == null) {
                return;
            }

            if (logcatEnabled) {
                message += callerLocation(2);
                // The process prefix goes only into the logcat line. Logcat shows [:remote] hello,
                // while XLogProxy gets just hello.
                if (!TextUtils.isEmpty(processName)) {
                    Log.i(TAG_PREFIX + tag, "[" + processName + "] " + message);
                } else {
                    Log.i(TAG_PREFIX + tag, message);
                }
            }

            XLogProxy.logInfo(tag, message);
        } catch (Throwable e) {
        }
    }

    /**
     * 打印调试日志
     *
     * @param tag 模块标识
     * @param msg 日志内容
     */
    public static void debug(String tag, String msg) {
        try {
            // Passes only when logLevel is 2 or lower.
            if (LEVEL_DEBUG < logLevel) {
                return;
            }

            if (tag == null || msg == null) {
                return;
            }

            if (logcatEnabled) {
                msg = msg + callerLocation(2);
                Log.d(TAG_PREFIX + tag, msg);
            }

            XLogProxy.logDebug(tag, msg);
        } catch (Throwable e) {
        }
    }

    /**
     * 打印调试日志
     *
     * @param tag     模块标识
     * @param msg     日志内容
     * @param objects 格式
     */
    public static void debugFormat(String tag, String msg, Object... objects) {
        try {
            if (objects != null && objects.length > 0) {
                // Like errorFormat and unlike the other format methods, a format error here keeps
                // the raw format string and still logs it.
                try {
                    msg = String.format(msg, objects);
                } catch (Throwable e) {
                }
            }

            if (LEVEL_DEBUG < logLevel) {
                return;
            }
            if (tag == null || msg == null) {
                return;
            }

            if (logcatEnabled) {
                msg = msg + callerLocation(2);
                Log.d(TAG_PREFIX + tag, msg);
            }

            XLogProxy.logDebug(tag, msg);
        } catch (Throwable e) {
        }
    }

    /**
     * 打印调试日志，已废弃
     *
     * @param msg
     */
    @Deprecated
    public static void debugLegacy(String msg) {
        // Has no tag parameter and uses the bare prefix as its tag. The marker text is added only
        // when logcat is on, and in that case XLogProxy receives the marked text too.
        try {
            if (LEVEL_DEBUG < logLevel) {
                return;
            }

            if (msg == null) {
                return;
            }

            if (logcatEnabled) {
                msg = "[废弃方法]" + msg + callerLocation(2);
                Log.d(TAG_PREFIX, msg);
            }

            XLogProxy.logDebug(TAG_PREFIX, msg);
        } catch (Throwable e) {
        }
    }

    /**
     * 打印当前堆栈
     *
     * @param tag 模块标识
     */
    public static void logStackTrace(String tag) {
        // The level check runs before the stack trace is built, so dropped calls skip that cost,
        // and debug checks again. The trace starts at this method's frame.
        if (LEVEL_DEBUG < logLevel) {
            return;
        }
        String msg = Log.getStackTraceString(new Throwable());
        debug(tag, msg);
    }

    /**
     * 已废弃
     */
    @Deprecated
    public static void logStackTraceDefault() {
        logStackTrace(TAG_PREFIX);
    }

    /**
     * 详细日志
     *
     * @param tag 模块标识
     * @param msg 日志内容
     */
    public static void verbose(String tag, String msg) {
        try {
            // Passes only when logLevel is 1, the lowest level.
            if (LEVEL_VERBOSE < logLevel) {
                return;
            }

            if (tag == null || msg == null) {
                return;
            }

            if (logcatEnabled) {
                msg = msg + callerLocation(2);
                Log.v(TAG_PREFIX + tag, msg);
            }

            XLogProxy.logVerbose(tag, msg);
        } catch (Throwable e) {
        }
    }

    /**
     * 详细日志
     *
     * @param tag     模块标识
     * @param msg     日志内容
     * @param objects 内容格式
     */
    public static void verboseFormat(String tag, String msg, Object... objects) {
        try {
            // Follows the same order as warnFormat: formatting comes first, and a format error
            // drops the message.
            if (objects != null && objects.length > 0) {
                msg = String.format(msg, objects);
            }
            if (LEVEL_VERBOSE < logLevel) {
                return;
            }
            if (tag == null || msg == null) {
                return;
            }

            if (logcatEnabled) {
                msg = msg + callerLocation(2);
                Log.v(TAG_PREFIX + tag, msg);
            }

            XLogProxy.logVerbose(tag, msg);
        } catch (Throwable e) {
        }
    }

    /**
     * 输出异常
     *
     * @param tag
     * @param e
     */
    public static void logException(String tag, Throwable e) {
        // A null throwable is ignored. Otherwise its full stack trace is logged at error level,
        // subject to error's tag and level checks.
        if (e == null) {
            return;
        }
        String msg = Log.getStackTraceString(e);
        error(tag, msg);
    }

    /**
     * 设置日志级别
     *
     * @param level 日志级别
     */
    public static void setLogLevel(Context context, int level) {
        // The two follow-up lines go through infoWithProcess after the new level is set, so a
        // level above info, such as 4, suppresses them.
        synchronized (TgLogger.class) {
            logLevel = level;

            infoWithProcess(TAG_PREFIX, "[set-log-level] process = " + getProcessName(context));
            infoWithProcess(TAG_PREFIX, "[set-log-level] level = " + logLevel);
        }
    }

    /**
     * 设置文件名称
     *
     * @param name 文件名
     * @deprecated 已废弃
     */
    @Deprecated
    public static void setLogName(Context context, String userId, String name) {
        Properties props = new Properties();
        props.setProperty("name", name);
    }

    /**
     * 是否生成日志文件
     *
     * @param enabled true 生成，false 不生成
     */
    public static void setFileLogEnabled(boolean enabled) {
        // The flag is passed straight to XLogProxy.flushLogs.
        XLogProxy.flushLogs(enabled);
    }

    /**
     * 获得当前调用的代码行
     *
     * @param callStackDepth 调用深度
     * @return 堆栈信息
     */
    private static String callerLocation(int callStackDepth) {
        // Depth 2 picks the caller of the log method: index 0 is this method and index 1 is the
        // public log method. For a wrapper like logException, which calls error, the location
        // shown is inside logException.
        if (!locationEnabled) {
            return "";
        }

        try {
            StackTraceElement[] stackTrace = new Throwable().fillInStackTrace().getStackTrace();
            if (stackTrace.length > callStackDepth) {
                StackTraceElement stackTraceElement = stackTrace[callStackDepth];
                StringBuilder locationStr = new StringBuilder();
                // Append the method invocation location
                locationStr.append("      ");
                // Append file name and code line info
                if (stackTraceElement.getLineNumber() >= 0) {
                    // Appends text such as (Foo.java:42) after six spaces. The else branch, for a
                    // negative line number that marks it as unknown, gives (Foo.java:).
                    locationStr.append("(").append(stackTraceElement.getFileName()).append(":").append(stackTraceElement.getLineNumber()).append(")");
                } else {
                    locationStr.append("(").append(stackTraceElement.getFileName()).append(":").append(")");
                }
                return (locationStr.toString());
            }
        } catch (Throwable e) {
        }
        return "";
    }
}
