package com.b.e;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The statistics SDK's view of the app and the device: manifest meta-data, versions, network,
 * and the flags of the new-user start and activation reports.
 */
public class DeviceInfo {

    /**
     * A value of the application's &lt;meta-data&gt;, or null when it has none.
     */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData != null ? metaData.get(key) : null;
            return value != null ? String.valueOf(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * "wifi", "mobile", or "" without a connection.
     */
    public static String getAccessType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The subscriber id, or "" when Android refuses it.
     */
    public static String getImsi(Context context) {
        try {
            return DeviceIds.clean(DeviceIds.telephony(context).getSubscriberId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * How new-user reports are sent (1, 2 or 3): the meta-data "TJ_SEND_MODE", else 1.
     */
    public static int getSendMode(Context context) {
        try {
            return Integer.parseInt(getMetaValue(context, "TJ_SEND_MODE"));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** 0 until the server acknowledges the mode-3 start report, then 1. */
    public static int getAppStartState(Context context) {
        return PrefsUtil.getPreferences(context).getInt("app_start_state", 0);
    }

    public static void markStartAcked(Context context) {
        PrefsUtil.getPreferences(context).edit().putInt("app_start_state", 1).commit();
    }

    /** 0 until the server acknowledges the mode-3 activation report, then 1. */
    public static int getDeliveryState(Context context) {
        return PrefsUtil.getPreferences(context).getInt("delivery_state", 0);
    }

    public static void markActivateAcked(Context context) {
        PrefsUtil.getPreferences(context).edit().putInt("delivery_state", 1).commit();
    }

    /** Records that the server has acknowledged a new-user report. */
    public static void markSent(Context context) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        preferences.edit().putBoolean("new_user_sent", true).commit();
    }

    /**
     * Whether the user is still active a whole window after being added: both times are epoch
     * seconds, and nothing has elapsed before the add time is known.
     */
    public static boolean isIntervalElapsed(long addTimestamp, long activateTimestamp, int windowSeconds) {
        return addTimestamp > 0 && activateTimestamp - addTimestamp >= windowSeconds;
    }

    /**
     * The hex MD5 of the file, or "" when it cannot be read.
     */
    public static String getApkMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
