package com.solravia.app.market.log;

import android.content.Context;

import com.solravia.app.market.os.AppContext;

import java.io.File;

/**
 * Keeps info messages in the app's own log file (files/log/info.txt).
 */
public class FileLogger {

    public static void info(String tag, String msg) {
        Context context = AppContext.getContext();
        // Before AppContext.init the context is null, so the message goes to logcat only.
        String dir = context != null ? new File(context.getFilesDir(), "log").getPath() : null;
        Logger.debug(tag, tag + ": " + msg, dir, "info.txt");
    }
}
