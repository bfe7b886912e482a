package com.crash.reporter;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for the third-party crash-report SDK the app embeds, which cannot be had here: a crash
 * handed to it is written to the log.
 */
public class ErrorReporter {

    public static void report(Context context, Throwable throwable) {
        Log.e("CrashReporter", "crash in " + (context == null ? "?" : context.getPackageName()), throwable);
    }
}
