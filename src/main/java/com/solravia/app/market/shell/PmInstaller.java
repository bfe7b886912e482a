/*
 * Installs an APK by running "pm install" through a CommandRunner and turns the text output into
 * an integer code. installApkWithMode first checks the file, then loosens permissions on the file
 * and its folder with chmod. It then builds the command with an optional location flag and a
 * quoted path, and runs it on the given runner or, when that is null, on the shared ShellManager
 * shell. Output containing "Success" or "success" gives 1, known failure names map to fixed
 * negative codes, and null or unrecognised output gives -1000000.
 */
package com.solravia.app.market.shell;

import android.text.TextUtils;

import com.solravia.app.market.shell.impl.CommandRunner;
import com.solravia.app.market.shell.error.ShellException;

import java.io.File;

public class PmInstaller {
    private static final String tag = PmInstaller.class.getSimpleName();

    /**
     * Passes mode "a", which matches neither "ex" nor "in", so the command carries no location
     * flag.
     */
    public static int installApk(String apkPath, CommandRunner runner) throws ShellException {
        return installApkWithMode(apkPath, "a", runner);
    }

    /**
     * Installs the apk through "pm install". Returns 1 on success and a negative code on failure.
     */
    public static int installApkWithMode(String apkPath, String mode, CommandRunner runner) throws ShellException {
        String output;
        // A null or empty path returns -3 before any process starts; the same code is reused below
        // for INSTALL_FAILED_INVALID_URI, so callers cannot tell the two apart.
        if (apkPath == null || apkPath.length() == 0) {
            return -3;
        }
        File file = new File(apkPath);
        if (file.length() <= 0 || !file.exists() || !file.isFile()) {
            return -3;
        }
        // chmod failures are printed and ignored, so the install is still attempted. The parent
        // folder becomes 771 and the file 644, readable by other users. A path with no slash makes
        // lastIndexOf return -1, substring throws, and neither chmod runs.
        try {
            String[] args = {"chmod", "771", file.getPath().substring(0, file.getPath().lastIndexOf("/"))};
            Process dirProcess = Runtime.getRuntime().exec(args);
            dirProcess.waitFor();
            dirProcess.destroy();

            args = new String[] {"chmod", "644", file.getPath()};
            Process apkProcess = Runtime.getRuntime().exec(args);
            apkProcess.waitFor();
            apkProcess.destroy();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // -r is pm's replace-existing option. Mode is compared case-insensitively: "EX" with
        // /sdcard/a b.apk gives pm install -r -s '/sdcard/a b.apk', and any other non-empty mode
        // adds nothing.
        String cmd = "pm install -r ";
        if (!TextUtils.isEmpty(mode)) {
            if (mode.equalsIgnoreCase("ex")) {
                cmd += "-s ";
            } else if (mode.equalsIgnoreCase("in")) {
                cmd += "-f ";
            }
        }
        cmd += quoteForShell(apkPath);
        // ShellManager.getInstance can throw ShellException when no enabled shell can be made, and
        // that propagates to the caller.
        if (runner == null) {
            runner = ShellManager.getInstance().getShell();
        }
        output = runner.execute(cmd);

        // The success test runs first, so output that names both success and a failure code
        // returns 1.
        if (output != null && (output.contains("Success") || output.contains("success"))) {
            return 1;
        }
        if (output == null) {
            return -1000000;
        }
        // Checks run in order and the first matching name wins; each failure name maps to one
        // fixed code, with parse failures numbered from -100 down.
        if (output.contains("INSTALL_FAILED_ALREADY_EXISTS")) {
            return -1;
        } else if (output.contains("INSTALL_FAILED_INVALID_APK")) {
            return -2;
        } else if (output.contains("INSTALL_FAILED_INVALID_URI")) {
            return -3;
        } else if (output.contains("INSTALL_FAILED_INSUFFICIENT_STORAGE")) {
            return -4;
        } else if (output.contains("INSTALL_FAILED_DUPLICATE_PACKAGE")) {
            return -5;
        } else if (output.contains("INSTALL_FAILED_NO_SHARED_USER")) {
            return -6;
        } else if (output.contains("INSTALL_FAILED_UPDATE_INCOMPATIBLE")) {
            return -7;
        } else if (output.contains("INSTALL_FAILED_SHARED_USER_INCOMPATIBLE")) {
            return -8;
        } else if (output.contains("INSTALL_FAILED_MISSING_SHARED_LIBRARY")) {
            return -9;
        } else if (output.contains("INSTALL_FAILED_REPLACE_COULDNT_DELETE")) {
            return -10;
        } else if (output.contains("INSTALL_FAILED_DEXOPT")) {
            return -11;
        } else if (output.contains("INSTALL_FAILED_OLDER_SDK")) {
            return -12;
        } else if (output.contains("INSTALL_FAILED_CONFLICTING_PROVIDER")) {
            return -13;
        } else if (output.contains("INSTALL_FAILED_NEWER_SDK")) {
            return -14;
        } else if (output.contains("INSTALL_FAILED_TEST_ONLY")) {
            return -15;
        } else if (output.contains("INSTALL_FAILED_CPU_ABI_INCOMPATIBLE")) {
            return -16;
        } else if (output.contains("INSTALL_FAILED_MISSING_FEATURE")) {
            return -17;
        } else if (output.contains("INSTALL_FAILED_CONTAINER_ERROR")) {
            return -18;

        } else if (output.contains("INSTALL_FAILED_INVALID_INSTALL_LOCATION")) {
            return -19;
        } else if (output.contains("INSTALL_FAILED_MEDIA_UNAVAILABLE")) {
            return -20;

        } else if (output.contains("INSTALL_FAILED_VERIFICATION_TIMEOUT")) {
            return -21;
        } else if (output.contains("INSTALL_FAILED_VERIFICATION_FAILURE")) {
            return -22;
        } else if (output.contains("INSTALL_FAILED_PACKAGE_CHANGED")) {
            return -23;
        } else if (output.contains("INSTALL_FAILED_UID_CHANGED")) {
            return -24;
        } else if (output.contains("INSTALL_PARSE_FAILED_NOT_APK")) {
            return -100;
        } else if (output.contains("INSTALL_PARSE_FAILED_BAD_MANIFEST")) {
            return -101;
        } else if (output.contains("INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION")) {
            return -102;
        } else if (output.contains("INSTALL_PARSE_FAILED_NO_CERTIFICATES")) {
            return -103;
        } else if (output.contains("INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES")) {
            return -104;
        } else if (output.contains("INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING")) {
            return -105;
        } else if (output.contains("INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME")) {
            return -106;
        } else if (output.contains("INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID")) {
            return -107;
        } else if (output.contains("INSTALL_PARSE_FAILED_MANIFEST_MALFORMED")) {
            return -108;
        } else if (output.contains("INSTALL_PARSE_FAILED_MANIFEST_EMPTY")) {
            return -109;
        } else if (output.contains("INSTALL_FAILED_INTERNAL_ERROR")) {
            return -110;
        } else {
            return -1000000;
        }
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen), so a shell reads the whole path as one word: it's.apk becomes 'it'\''s.apk'.
     */
    private static String quoteForShell(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }
}
