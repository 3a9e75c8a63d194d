/*
 * Stand-in for Tencent Mars xlog's file appender (com.tencent.mars:mars-xlog is not served by
 * Maven Central; the real one writes compressed binary files through a native library). This one
 * appends plain text lines to <logDir>/<prefix>_<yyyyMMdd>.xlog, buffering them in memory until a
 * flush or until the buffer holds 64 lines.
 */
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Xlog implements Log.LogImp {

    private static final String[] LEVELS = {"V", "D", "I", "W", "E"};

    private final List<String> buffer = new ArrayList<>();
    private int minLevel;
    private File logDir;
    private String namePrefix;

    @Override
    public synchronized void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
        this.minLevel = level;
        this.logDir = new File(logDir);
        this.namePrefix = namePrefix;
        this.logDir.mkdirs();
    }

    @Override
    public synchronized void log(int level, String tag, String msg) {
        if (logDir == null || level < minLevel) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        buffer.add(time + " " + LEVELS[Math.max(0, Math.min(level, 4))] + "/" + tag + ": " + msg);
        if (buffer.size() >= 64) {
            appenderFlush(false);
        }
    }

    @Override
    public synchronized void appenderFlush(boolean isSync) {
        if (logDir == null || buffer.isEmpty()) {
            return;
        }
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File file = new File(logDir, namePrefix + "_" + day + ".xlog");
        try (Writer writer = new FileWriter(file, true)) {
            for (String line : buffer) {
                writer.write(line);
                writer.write('\n');
            }
            buffer.clear();
        } catch (IOException ignored) {
        }
    }
}
