/*
 * Caches two build values and runs external commands, returning their standard output as a single
 * string.
 */
package com.solravia.app.market.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemUtils {

    private static String release;
    private static int sdkInt;

    public static String getRelease() {
        if (release == null) {
            release = Build.VERSION.RELEASE;
        }
        return release;
    }

    public static int getSdkInt() {
        // 0 marks the SDK level as not yet read.
        if (sdkInt == 0) {
            sdkInt = Build.VERSION.SDK_INT;
        }
        return sdkInt;
    }

    /**
     * Runs the command and returns its output with the lines joined, or "" on failure.
     */
    public static String execCommand(String cmd) {
        if (TextUtils.isEmpty(cmd)) {
            return "";
        }
        Process process = null;
        InputStreamReader ir = null;
        BufferedReader input = null;
        try {
            java.lang.Runtime rt = java.lang.Runtime.getRuntime();
            // Runtime.exec(String) splits the command on whitespace and runs it without a shell,
            // so quotes, pipes and redirections are passed as plain arguments.
            process = rt.exec(cmd);
            ir = new InputStreamReader(process.getInputStream());
            input = new BufferedReader(ir);
            StringBuilder buffer = new StringBuilder();
            for (String s = input.readLine(); s != null; s = input.readLine()) {
                // Only standard output is read, and lines are appended with no separator, so
                // output "a\nb" becomes "ab".
                buffer.append(s);
            }
            return buffer.toString();
        } catch (Throwable th) {
            th.printStackTrace();
            return "";
        } finally {
            // Each stream is closed in its own try, so a failure to close one does not stop the
            // rest; the process is destroyed after its output has been read.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ir != null) {
                try {
                    ir.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (process != null && process.getInputStream() != null) {
                try {
                    process.getInputStream().close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
                process.destroy();
            }
        }
    }
}
