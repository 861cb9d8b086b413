/*
 * Writes messages to logcat at error level and appends each one to a per-day text file under
 * logDirectory. isCategoryEnabled requires both the global enabled flag and a listed category,
 * with NTP and LOCATION listed by default. log itself checks neither, so callers test first, as
 * LocationHandler does. File writes run one at a time inside appendToFile, and any failure there
 * silently drops the line.
 */
package com.ellaza.android.location;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class Logger {

    /** 是否记录日志 */
    public static boolean enabled = false;

    /** 日志文件在sdcard上保存的目录地址 */
    public static String logDirectory = "/mnt/sdcard/mapbar/MapLogs/";

    private static boolean initialized = false;

    /* 用于生成日志文件名和日志行时间 */
    private static SimpleDateFormat dayFileFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * SimpleDateFormat is not thread-safe. This formatter and dayFileFormat are used only inside
     * the synchronized appendToFile.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss S");

    public enum LogCategory {
        NTP,
        WIFI,

        CellLocationImpl, MapTagLocation, LOCATION
    }

    /**
     * Entries are added only in the static block below, so the other three categories never report
     * as enabled.
     */
    private static ArrayList<LogCategory> enabledCategories = new ArrayList<LogCategory>();

    static {
        // 添加默认开启的日志类别

        enabledCategories.add(LogCategory.NTP);
        enabledCategories.add(LogCategory.LOCATION);
    }

    public static boolean isCategoryEnabled(final LogCategory category) {
        if (!enabled)
            return false;
        // Both conditions must hold. For example, WIFI returns false even when enabled is true.
        return enabledCategories.contains(category);
    }

    public static void log(final LogCategory category, final String message) {
        // The message goes to logcat with the category name as its tag, whatever the value of
        // enabled.
        Log.e(category.name(), message);

        StringBuilder builder = new StringBuilder();
        builder.append(category.name()).append(" ").append(message);
        appendToFile(builder.toString());

    }

    private static long startTime = 0;
    private static String lastTag = null;
    private static boolean startLogged = false;
    public static void resetStartTime() {
        // Only the first call made while enabled has an effect, because startLogged then blocks
        // any later call.
        if (!enabled || startLogged)
            return;

        startLogged = true;
        startTime = 0;

    }
    public static void syncServerTime(long serverTime) {
    }
    public static void flush() {
    }

    public static void init() {
    }

    private synchronized static void appendToFile(final String message) {
        long time = System.currentTimeMillis();
        OutputStream out = null;
        try {
            File dirFile = new File(logDirectory);
            // The result of mkdirs is not checked. If the directory cannot be made, opening the
            // stream throws and the catch drops the message.
            if (!dirFile.exists() || !dirFile.isDirectory()) {
                dirFile.mkdirs();
            }
            StringBuilder builder = new StringBuilder();
            builder.append(dirFile.getAbsolutePath())
                    .append(File.separator)
                    .append(dayFileFormat.format(time))
                    .append("_cell.txt");

            File file = new File(builder.toString());

            // The stream opens in append mode, so earlier lines from the same day are kept.
            out = new FileOutputStream(file, true);

            builder = new StringBuilder();
            builder.append(timeFormat.format(time)).append(" ").append(message).append("\n");
            // The line is written as GBK bytes. Any exception here, including an unsupported
            // charset, loses the line silently.
            out.write(builder.toString().getBytes("GBK"));
        } catch (Exception e) {
            // ignore
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
        }
    }

    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");

    /**
     * 将所给的时间转换为“yyyy-MM-dd:HH:mm:ss”格式的字符串，时间不大于0时返回“error Time”。
     */
    public static String formatTime(long timestamp) {

        String date = null;

        // Zero and negative timestamps both give "error Time", so the epoch itself is never
        // formatted.
        if (timestamp > 0) {
            Date d = new Date(timestamp);
            date = dateTimeFormat.format(d);
        } else
            date = "error Time";

        return date;
    }
}
