/*
 * Routes log calls through one static, replaceable LogPrinter held in printer. Until setPrinter or
 * enableDefault(true) installs one, printer is null and info, error, debug and warn do nothing.
 * The default printer sends info messages and errors (as full stack traces) to android.util.Log,
 * logs only the method argument for debug, and drops warnings.
 */
package com.solravia.library.a;

import android.util.Log;

/**
 * Logger for trace.
 */
public class Logger {
    /**
     * Shared by every caller; setPrinter(null) switches all logging back off.
     */
    private static LogPrinter printer;

    public static void setPrinter(LogPrinter printer) {
        Logger.printer = printer;
    }

    /**
     * 默认的日志输出，通过enableDefault开启
     */
    private static LogPrinter defaultPrinter = new LogPrinter() {
        @Override
        public void error(String TAG, Throwable t) {
            Log.e(TAG, Log.getStackTraceString(t));

        }

        @Override
        public void debug(String TAG, String method, String requestTag, String message) {
            logDebug(TAG, method);
        }

        @Override
        public void warn(String TAG, String message) {
        }

        @Override
        public void info(String TAG, String info) {
            Log.i(TAG, info);
        }

        public void logDebug(String TAG, String message) {
            Log.d(TAG, message);
        }
    };

    /**
     * 开启调试功能
     */
    public static void enableDefault(boolean enabled) {
        // Passing false leaves whatever printer is already set in place; it does not turn logging
        // off.
        if (enabled) {
            printer = defaultPrinter;
        }
    }

    public static void info(String TAG, String info) {
        if (null != printer) {
            printer.info(TAG, info);
        }
    }

    public static void error(String TAG, Throwable t) {
        if (null != printer) {
            printer.error(TAG, t);
        }
    }

    public static void debug(String TAG, String method, String requestTag, String info) {
        if (null != printer) {
            printer.debug(TAG, method, requestTag, info);
        }
    }

    public static void warn(String TAG, String info) {
        if (null != printer) {
            printer.warn(TAG, info);
        }
    }

    /**
     * Interface to receive the log event log.
     */
    public interface LogPrinter {
        public void info(String TAG, String message);

        public void debug(String TAG, String method, String requestTag, String message);

        public void error(String TAG, Throwable t);

        public void warn(String TAG, String message);
    }
}
