/*
 * Hands downloaded APK files to the system's package installer screen and starts installed apps.
 * startDownloadInstall marks the DownloadInfo as installing and saves it. It then either queues
 * the entity in InstallQueue by id or opens the installer at once, restoring status 200 with empty
 * text if that fails. installApkFile and installDownloadedApk both set the folder to 771 and the
 * file to 644 before openApkInstaller sends a VIEW intent. launchApp tries the package's launch
 * intent first and falls back to its first ACTION_MAIN activity.
 */
package com.solravia.app.market.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.download.logreport.DownloadLogReporter;
import com.solravia.app.market.os.InstallQueue;
import com.solravia.library.downloads.dao.DownloadInfo;

import java.io.File;

public class AppInstaller {

    public static void startDownloadInstall(Context context, DownloadInfo info) {
        if (context == null || info == null) {
            return;
        }
        info.setStatus(601);
        info.setStatusText("\u5b89\u88c5\u4e2d");
        DownloadController.getInstance().updateEntity(info);
        // The queue is used only when isDebuggable is true and the entity has an id; a null id
        // falls through to opening the installer directly.
        if (InstallQueue.getInstance().isDebuggable() && info.get_id() != null) {
            InstallQueue.getInstance().enqueue(info.get_id().longValue());
        } else if (!installDownloadedApk(context, info)) {
            info.setStatus(200);
            info.setStatusText("");
            DownloadController.getInstance().updateEntity(info);
        }
    }

    /**
     * path must not be null, since the File constructor runs before any check; a missing,
     * non-regular or empty file returns false without running chmod.
     */
    public static boolean installApkFile(Context act, String path) {
        File file = new File(path);
        if (file.exists() && file.isFile() && file.length() > 0) {
            try {
                // As in installDownloadedApk, chmod errors are printed and ignored before the
                // installer opens, including the substring failure on a path without a slash.
                String[] args = {"chmod", "771", file.getPath().substring(0, file.getPath().lastIndexOf("/"))};
                Process dirProcess = Runtime.getRuntime().exec(args);
                dirProcess.waitFor();
                dirProcess.destroy();

                args = new String[]{"chmod", "644", file.getPath()};
                Process apkProcess = Runtime.getRuntime().exec(args);
                apkProcess.waitFor();
                apkProcess.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return openApkInstaller(act, path);
        }
        return false;
    }

    public static boolean installDownloadedApk(Context act, DownloadInfo info) {
        if (info == null || TextUtils.isEmpty(info.getLocalPath())) {
            return false;
        }
        String path = info.getLocalPath();
        File file = new File(path);
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            return false;
        }
        try {
            String[] args = {"chmod", "771", file.getPath().substring(0, file.getPath().lastIndexOf("/"))};
            Process dirProcess = Runtime.getRuntime().exec(args);
            dirProcess.waitFor();
            dirProcess.destroy();

            args = new String[]{"chmod", "644", file.getPath()};
            Process apkProcess = Runtime.getRuntime().exec(args);
            apkProcess.waitFor();
            apkProcess.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The report runs before the installer opens, so it is sent even when openApkInstaller
        // returns false.
        if (info.get_id() != null) {
            DownloadLogReporter.report(3, info.get_id().longValue());
        }
        return openApkInstaller(act, info.getLocalPath());
    }

    /**
     * true only means the installer activity was started, not that the package installed.
     * Resolving the intent first returns false instead of letting startActivity fail when no
     * activity handles it.
     */
    public static boolean openApkInstaller(Context act, String path) {
        if (act == null || path == null) {
            return false;
        }
        Intent intent = new Intent();
        String data = "file://" + path;
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.parse(data), "application/vnd.android.package-archive");
        intent.addFlags(268435456);
        if (act.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return false;
        }
        try {
            act.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            // context must be non-null whenever packageName is non-empty, because
            // getPackageManager is called outside the try; an empty name does nothing.
            PackageManager packageManager = context.getPackageManager();
            try {
                Intent ai = packageManager.getLaunchIntentForPackage(packageName);
                if (ai != null) {
                    ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ai.addCategory(Intent.CATEGORY_HOME);
                    context.startActivity(ai);
                    return;
                }
                // Reached only when the package has no launch intent; any exception from the
                // fallback is printed here.
                launchByMainActivity(context, packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void launchByMainActivity(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which ends the attempt. An empty activity list makes iterator().next() throw
            // NoSuchElementException, which reaches launchApp's catch.
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.setPackage(pi.packageName);
            ResolveInfo resolveinfo = context.getPackageManager().queryIntentActivities(intent, 0).iterator().next();
            if (resolveinfo != null) {
                String packageApp = resolveinfo.activityInfo.packageName;
                String activity = resolveinfo.activityInfo.name;
                Intent it = new Intent();
                it.setComponent(new ComponentName(packageApp, activity));
                it.setAction("android.intent.action.VIEW");
                it.setFlags(268435456);
                context.startActivity(it);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
