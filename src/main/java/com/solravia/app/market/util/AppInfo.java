/*
 * Holds process-wide facts about the app in static fields, most filled on first read and then
 * reused. The channel starts as a built-in default: getChannel swaps in the value kept in AppPrefs
 * once a context exists, and setChannel updates both the field and the stored value. Version code
 * and name come from the PackageManager, with fixed defaults when there is no context or the
 * lookup fails. The process name comes from /proc/<pid>/cmdline, with ActivityManager as a
 * fallback, and isMainProcess compares it with the fixed package name.
 */
package com.solravia.app.market.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.solravia.app.market.os.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * description : 应用信息
 */
public class AppInfo {

    /**
     * Stays Integer.MIN_VALUE until setSourceType is called; only setSourceType writes it in the
     * code shown.
     */
    private static int sourceType = Integer.MIN_VALUE;
    private static String defaultChannel = "FUNPLAY";
    private static String channel = defaultChannel;
    /**
     * Integer.MIN_VALUE means "not read yet"; getVersionCode fills it on its first successful
     * lookup.
     */
    private static int versionCode = Integer.MIN_VALUE;
    private static String versionName;
    private static String processName;

    public static String getChannel() {
        // Preferences are read only while the field still equals the default. After a different
        // value is loaded or set, no more reads happen. If the stored value is also the default,
        // every call reads the preferences again.
        if (defaultChannel.equals(channel) && AppContext.getContext() != null) {
            channel = AppPrefs.getChannel(AppContext.getContext(), defaultChannel);
        }

        return channel;
    }

    public static void setChannel(String ch) {
        // Empty input and a repeat of the current value are ignored, so the preferences are
        // written only when the value really changes.
        if (!TextUtils.isEmpty(ch) && !ch.equals(channel)) {
            channel = ch;
            AppPrefs.saveChannel(AppContext.getContext(), channel);
        }
    }


    public static String getAppPackage() {
        return "com.solravia.app.market";
    }

    public static String getDefaultVersionName() {
        return "1.0";
    }

    public static int getDefaultVersionCode() {
        return 1;
    }

    public static int getVersionCode(Context context) {
        if (context == null) {
            return getDefaultVersionCode();
        }

        // A failed lookup caches nothing, so later calls try the PackageManager again instead of
        // keeping the default.
        if (versionCode != Integer.MIN_VALUE) {
            return versionCode;
        }

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The assignment stores the code in the cache and returns it in one step.
            return versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            // 取不到时使用默认值
        }

        return getDefaultVersionCode();
    }


    public static String getVersionName(Context context) {
        if (context == null)
            return getDefaultVersionName();

        // A null versionName from the package info is stored but still counts as empty, so the
        // lookup runs again on each call.
        if (!TextUtils.isEmpty(versionName))
            return versionName;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // 取不到时使用默认值
        }

        return getDefaultVersionName();
    }

    /**
     * 是否为主进程
     *
     * @return boolean
     */
    public static boolean isMainProcess() {
        String appPackageName = AppInfo.getAppPackage();
        String processName = AppInfo.getProcessName();
        // Gives false when the name is null or empty, such as after a failed fallback lookup, and
        // also for secondary processes whose names add a suffix to the package.
        return appPackageName.equals(processName);
    }

    /**
     * 获取进程名
     *
     * @return String
     */
    public static String getProcessName() {
        // The outer check skips locking once the name is known. The inner check stops a second
        // thread that waited on the lock from reading the file again.
        if (TextUtils.isEmpty(processName)) {
            synchronized (AppInfo.class) {
                if (TextUtils.isEmpty(processName)) {
                    BufferedReader cmdlineReader = null;
                    try {
                        cmdlineReader = new BufferedReader(new FileReader(new File("/proc/" + android.os.Process.myPid() + "/cmdline")));
                        // String.trim removes every character up to U+0020, which includes the NUL
                        // padding in cmdline. A null line throws inside this try and sends control
                        // to the fallback below.
                        processName = cmdlineReader.readLine().trim();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The fallback can give an empty string, which leaves the check above
                        // open, so the next call tries again.
                        processName = findProcessName(AppContext.getContext(), android.os.Process.myPid());
                    } finally {
                        if (cmdlineReader != null) {
                            try {
                                cmdlineReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return processName;
    }

    public static String findProcessName(Context context, int pid) {
        // Stays empty when the service is missing or no running process has this pid.
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    processName = process.processName;
                    break;
                }
            }
        }
        return processName;
    }

    /**
     * 当前任务来源状态
     *
     * @return 来源状态
     */
    public static int getSourceType() {
        // Returns Integer.MIN_VALUE until a value has been set.
        return sourceType;
    }

    /**
     * 设置当前任务来源状态
     */
    public static void setSourceType(int sourceType) {
        AppInfo.sourceType = sourceType;
    }
}
