package com.error.report;

import android.app.Activity;

/**
 * STAND-IN for the third-party error-report SDK the app embeds, which cannot be had here. It
 * keeps only what the app's calls set: whether reporting is on and which activity is in front.
 */
public class ErrorReporter {
    private static volatile boolean enabled = true;
    private static volatile Activity current;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void register(Activity activity) {
        current = activity;
    }

    public static void unregister(Activity activity) {
        if (current == activity) {
            current = null;
        }
    }
}
