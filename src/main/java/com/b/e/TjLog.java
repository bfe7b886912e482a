package com.b.e;

import android.util.Log;

import com.milevio.config.DebugFlags;

/**
 * All three levels print nothing unless DebugFlags.debugMode is true, including the crash traces
 * CrashHandler logs.
 */
public class TjLog {
    /**
     * 打印输出可调试输出日志
     *
     * @param tag Tag
     * @param msg 日志内容
     */
    public static void debug(String tag, String msg) {
        if (DebugFlags.debugMode) {
            Log.d(tag, msg);
        }
    }

    /**
     * 打印输出提示性的日志
     *
     * @param tag Tag
     * @param msg 日志内容
     */
    public static void info(String tag, String msg) {
        if (DebugFlags.debugMode) {
            Log.i(tag, msg);
        }
    }


    /**
     * 打印输出错误日志
     *
     * @param tag Tag
     * @param msg 日志内容
     */
    public static void error(String tag, String msg) {
        if (DebugFlags.debugMode) {
            Log.e(tag, msg);
        }
    }
}
