/*
 * Static wrapper around the Mars xlog logger, which loads its native libraries, opens a file
 * appender per process and forwards log calls to it. init must run first in each process: it
 * derives a file-name prefix from the process name, creates the log directories under the app's
 * files dir, opens the appender and registers a broadcast receiver. notifyFlush sends that
 * broadcast so each process that ran init flushes its buffered logs. exportLogFile flushes and
 * zips every .xlog file under the log directory into one archive, and getLogSizeKb measures that
 * directory. Only the main process schedules the cleanup of expired logs.
 */
package com.brirolin.module.log;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.brirolin.base.toolkit.ThreadUtils;
import com.tencent.mars.xlog.Xlog;
import com.tg.appcommon.android.TgLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class XLogProxy {

    /**
     * Holds the log prefix set by init, e.g. "main_" or "push_", not the full process name; it
     * stays empty until init succeeds and is only used in diagnostic messages.
     */
    private static String processName = "";

    private static void registerFlushReceiver(final Context context) {
        TgLogger.infoWithProcess(TAG, "[registerFlushReceiver] context = " + context);
        TgLogger.infoWithProcess(TAG, "[registerFlushReceiver] process = " + processName);
        try {
            IntentFilter flushLogReceiverIntentFilter = new IntentFilter();
            flushLogReceiverIntentFilter.addAction(SOCKET_FLUSH_LOG_ACTION);
            XLogFlushReceiver flushReceiver = new XLogFlushReceiver();
            // From Android 13 a context-registered receiver must declare whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps, so only this app's own
            // notifyFlush reaches it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(flushReceiver, flushLogReceiverIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(flushReceiver, flushLogReceiverIntentFilter);
            }
            TgLogger.infoWithProcess(TAG, "[registerFlushReceiver] done.");
        } catch (Throwable t) {
            TgLogger.infoWithProcess(TAG, "[registerFlushReceiver] error: " + t);
        }
    }

    /**
     * Resolves the current process name in three steps: the API 28+ call, then a match of this pid
     * against the running processes, then the package name as a last fallback.
     */
    private static String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }
        }

        final int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, hence the check before iterating.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null && processes.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info != null && info.pid == pid) {
                    return info.processName;
                }
            }
        }

        return context.getPackageName();
    }

    /**
     * Turns a process name into a file prefix ending in "_". For package "com.x.app", process
     * "com.x.app:push" becomes ":push", then "push", then "push_"; the main process "com.x.app"
     * becomes the empty string and so "main_".
     */
    private static String getSimpleProcessName(Context context) {
        String processName = getCurrentProcessName(context);
        Log.i("XLogProxy_", "getSimpleProcessName: processName = " + processName);
        if (processName == null) {
            return "undefined_";
        }
        // Removes the package name wherever it appears and every colon, not just a leading
        // occurrence.
        String logNamePrefix = processName.replace(context.getPackageName(), "").replace(":", "");
        Log.i("XLogProxy_", "getSimpleProcessName: logNamePrefix = " + logNamePrefix);
        if (TextUtils.isEmpty(logNamePrefix)) {
            logNamePrefix = "main_";
        }
        if (!logNamePrefix.endsWith("_")) {
            logNamePrefix += "_";
        }
        Log.i("XLogProxy_", "getSimpleProcessName: final prefix = " + logNamePrefix);
        return logNamePrefix;
    }

    /**
     * Writes the file, or the direct children of the directory, at srcPath into a new zip at
     * zipPath. Any failure outside the per-file handling, such as a directory that cannot be
     * listed, is caught here and the partial zip is deleted so the caller sees no archive.
     */
    private static void zipFiles(String srcPath, String zipPath) {
        ZipOutputStream zip = null;
        try {
            FileOutputStream zipPathFile = new FileOutputStream(new File(zipPath));
            File zipFile = new File(srcPath);
            zip = new ZipOutputStream(zipPathFile);
            if (zipFile.isFile()) {
                addFileToZip(zip, zipFile, "");
            } else {
                File[] files = zipFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    addFileToZip(zip, files[i], "");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            TgLogger.error(TAG, "error while zip = " + Log.getStackTraceString(t));
            File zipFile = new File(zipPath);
            if (zipFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                zipFile.delete();
            }
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recurses into directories, prefixing entry names with the folder path, so for example
     * "xlog/main_1.xlog" keeps its subfolder. Only files ending in .xlog are copied; other files
     * are skipped. A read or write error on one file is logged here and does not stop the
     * remaining files.
     */
    private static void addFileToZip(ZipOutputStream zos, File file, String preStr) throws IOException {
        FileInputStream in = null;
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    addFileToZip(zos, files[i], preStr + file.getName() + "/");
                }
            } else if (file.getName().endsWith(".xlog")) {
                byte[] buf = new byte[4096];
                int len;
                in = new FileInputStream(file);
                zos.putNextEntry(new ZipEntry(preStr + file.getName()));
                while ((len = in.read(buf)) != -1) {
                    zos.write(buf, 0, len);
                }
                zos.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null context leaves logging uninitialised and registers no receiver.
     */
    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        try {
            // The shared C++ runtime is loaded before marsxlog, which depends on it.
            System.loadLibrary("c++_shared");
            System.loadLibrary("marsxlog");

            // The prefix becomes the log file name prefix, so each process writes its own files in
            // the shared directories.
            final String logPrefix = getSimpleProcessName(ctx);
            processName = logPrefix;
            File xLogFileDir = getXlogDir(ctx);
            xLogFileDir.mkdirs();

            File xLogCacheDir = getXlogCacheDir(ctx);
            xLogCacheDir.mkdirs();

            Xlog xlog = new Xlog();
            com.tencent.mars.xlog.Log.setLogImp(xlog);
            com.tencent.mars.xlog.Log.setConsoleLogOpen(false);
            // Opens the file appender with the cache and log directories and this process's
            // prefix; if any step above throws, the appender stays closed and the error goes
            // through the xlog Log class.
            com.tencent.mars.xlog.Log.appenderOpen(1,
                    0,
                    xLogCacheDir.getAbsolutePath(),
                    xLogFileDir.getAbsolutePath(),
                    logPrefix,
                    3);
            // Only the main process runs cleanup, 5000 ms after init on a pool thread, so the
            // processes do not clean the shared directories at the same time.
            if ("main_".equals(logPrefix)) {
                ThreadUtils.runOnPoolDelayed(() -> cleanExpiredLogs(xLogFileDir, xLogCacheDir), 5000L);
            }
        } catch (Throwable t) {
            com.tencent.mars.xlog.Log.e(TAG, "init x_log error : " + Log.getStackTraceString(t));
        }
        // Runs even when the setup above failed, so the flush broadcast is still received.
        registerFlushReceiver(ctx);
    }

    /**
     * Flushes synchronously, so the buffered logs are written to file before this method returns.
     */
    public static void flushLogs(boolean force) {
        TgLogger.infoWithProcess(TAG, "[export] log flush");
        com.tencent.mars.xlog.Log.appenderFlushSync(force);
    }

    /**
     * Hands both the log and cache directories to the cleaner; any error is logged and otherwise
     * ignored.
     */
    private static void cleanExpiredLogs(File xLogFileDir, File xLogCacheDir) {
        TgLogger.infoWithProcess(TAG, "[init] clean expired logging files ...");
        List<File> targetOriginDirs = new ArrayList<>();
        targetOriginDirs.add(xLogFileDir);
        targetOriginDirs.add(xLogCacheDir);
        try {
            XLogCleaner.INSTANCE.cleanDirs(targetOriginDirs);
        } catch (Throwable tr) {
            TgLogger.infoWithProcess(TAG, "[init] clean error: " + tr);
        }
        TgLogger.infoWithProcess(TAG, "[init] clean done.");
    }

    private static File getXlogCacheDir(Context ctx) {
        return new File(getLogDir(ctx), "xlog_cache");
    }

    private static File getXlogDir(Context ctx) {
        return new File(getLogDir(ctx), "xlog");
    }

    /**
     * Creates tg_log on first access, so callers always get an existing directory unless mkdirs
     * fails.
     */
    private static File getLogDir(Context ctx) {
        File file = new File(ctx.getFilesDir(), "tg_log");
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }
        return file;
    }

    /**
     * Flushes first so the zip holds the latest entries, and deletes any previous archive so a
     * failed zip cannot return stale content. The archive sits in the files dir, outside tg_log,
     * so it never includes itself.
     */
    public static File exportLogFile(Context context) {
        flushLogs(true);
        File zipFile = getExportZipFile(context);
        if (zipFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            zipFile.delete();
        }
        zipFiles(getLogDir(context).getAbsolutePath(), zipFile.getAbsolutePath());
        // A missing archive, or one of 0 or 1 bytes, is reported as null rather than returned.
        if (zipFile.exists() && zipFile.length() > 1) {
            return zipFile;
        }
        return null;
    }

    /**
     * Returns the size in units of 1000 bytes, so 2,500,000 bytes gives 2500; a missing directory
     * yields -1 bytes, which becomes 0 after integer division.
     */
    public static long getLogSizeKb(Context ctx) {
        long size;
        try {
            size = calculateSize(getLogDir(ctx));
        } catch (Throwable throwable) {
            // -1000 is returned when measuring throws, distinct from every size the normal path
            // can produce.
            return -1000L;
        }
        return size / 1000;
    }

    /**
     * Sums file lengths recursively; a null or missing file counts as -1, and a directory that
     * cannot be listed counts as 0.
     */
    private static long calculateSize(File file) {
        if (file == null) {
            return -1;
        }
        if (!file.exists()) {
            return -1;
        }
        long size = 0;
        if (!file.isDirectory()) {
            return file.length();
        }
        File[] files = file.listFiles();
        if (files == null) {
            return 0;
        }
        for (File child : files) {
            size += calculateSize(child);
        }
        return size;
    }

    private static final String SOCKET_FLUSH_LOG_ACTION = "com.brirolin.socket.io.SOCKET_FLUSH_LOG_ACTION";
    private static final String TAG = "XLogProxy_";

    /**
     * Broadcasts the flush action through the given context; every process that registered the
     * receiver in init flushes its own appender. Failures to send are only logged.
     */
    public static void notifyFlush(Context context) {
        try {
            TgLogger.infoWithProcess(TAG, "[notifyFlush] context = " + context);
            Intent intent = new Intent(SOCKET_FLUSH_LOG_ACTION);
            context.sendBroadcast(intent);
            TgLogger.infoWithProcess(TAG, "[notifyFlush] process = " + processName);
            TgLogger.infoWithProcess(TAG, "notifyFlush: done");
        } catch (Throwable t) {
            TgLogger.infoWithProcess(TAG, "notifyFlush: error = " + t);
        }
    }

    /**
     * Forces a synchronous flush only for the flush action; any other action is just logged.
     */
    private static class XLogFlushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            TgLogger.infoWithProcess(TAG + "_XLogFlushReceiver_", "receiver broadcast  action = " + action);
            TgLogger.infoWithProcess(TAG + "_XLogFlushReceiver_", "receiver broadcast  process = " + processName);
            if (SOCKET_FLUSH_LOG_ACTION.equals(action)) {
                TgLogger.infoWithProcess(TAG + "_XLogFlushReceiver_", "receiver broadcast  SOCKET_FLUSH_LOG_ACTION start ... ");
                flushLogs(true);
                TgLogger.infoWithProcess(TAG + "_XLogFlushReceiver_", "receiver broadcast  SOCKET_FLUSH_LOG_ACTION finish");
            }
        }
    }

    private static File getExportZipFile(Context ctx) {
        return new File(ctx.getFilesDir(), "x_log_temp.zip");
    }

    /**
     * The level methods below forward straight to xlog; before init opens the appender they
     * produce no log file output.
     */
    public static void logDebug(String tag, String msg) {
        com.tencent.mars.xlog.Log.d(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        com.tencent.mars.xlog.Log.v(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        com.tencent.mars.xlog.Log.i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        com.tencent.mars.xlog.Log.e(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        com.tencent.mars.xlog.Log.w(tag, msg);
    }

}
