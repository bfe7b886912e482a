package com.b.e;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * Session ids and device identifiers. An identifier Android refuses (no permission, or a
 * placeholder such as "unknown") is returned as "", never as an exception.
 */
public class DeviceIds {
    /** What Android reports instead of the real Wi-Fi MAC address since Android 6. */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    public static String newSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The screen size as "width*height" in pixels.
     */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * 1 when the user can uninstall the app (not a system app), else 0.
     */
    public static int getSysCanUninstall(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) == 0 ? 1 : 0;
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        try {
            return clean(telephony(context).getDeviceId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    public static String getIccid(Context context) {
        try {
            return clean(telephony(context).getSimSerialNumber());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The telephony service; a device without one makes the callers' lookups fail, as a refusal.
     */
    static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint("HardwareIds")
    public static String getWifiMac(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager != null ? manager.getConnectionInfo() : null;
            String mac = clean(info != null ? info.getMacAddress() : null);
            return HIDDEN_MAC.equals(mac) ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return clean(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * A stable device id: the MD5 of the Android id and the build fingerprint.
     */
    public static String getUid(Context context) {
        return SignCodec.md5(getAndroidId(context) + Build.FINGERPRINT);
    }

    /**
     * A random id made on first use and kept for this installation.
     */
    public static String getUuid(Context context) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        String uuid = preferences.getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    static String clean(String value) {
        return value == null || "unknown".equalsIgnoreCase(value) ? "" : value;
    }
}
