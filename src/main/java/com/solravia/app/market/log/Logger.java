package com.solravia.app.market.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The app's log: logcat, plus the per-download log files the download thread names.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, Log.getStackTraceString(e));
    }

    /**
     * Also appends msg to the file fileName in dir; without a directory only logcat gets it.
     */
    public static synchronized void debug(String tag, String msg, String dir, String fileName) {
        // Static synchronized locks Logger.class, so appends from different threads never mix
        // lines. Logcat gets the message first, even if the file write later fails.
        debug(tag, msg);
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return;
        }
        File folder = new File(dir);
        // If the folder cannot be made, the file write is skipped without an error.
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        // true opens the file for appending, so earlier messages are kept and the file is reopened
        // on every call.
        try (Writer writer = new FileWriter(new File(folder, fileName), true)) {
            writer.write(msg);
            writer.write("\r\n");
        } catch (IOException e) {
            error(tag, e);
        }
    }
}
