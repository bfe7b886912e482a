/*
 * Reads the app's distribution channel from two sources. One is a value kept in shared preferences
 * and seeded from a manifest meta-data entry. The other is the name of a marker entry inside the
 * installed APK, cached in a static field.
 */
package com.b.e;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    private static String cachedChannel = null;
    // 返回主渠道号
    public static String getMainChannel(Context context) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        String channel = preferences.getString("main_channel", "");

        // An empty stored value triggers a meta-data lookup and a write-back, so an empty
        // meta-data value is looked up again on every call.
        if (TextUtils.isEmpty(channel)) {
            channel = DeviceInfo.getMetaValue(context, "UMENG_CHANNEL");
            // apply() exists only from API 9, so FROYO and older use the synchronous commit().
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                preferences.edit().putString("main_channel", channel).commit();
            } else {
                preferences.edit().putString("main_channel", channel).apply();
            }
        }

        return channel;
    }


    /**
     * 获取包中的渠道号 .如 META-INF/channel_xxx
     *
     * @param context context
     * @return channel
     */
    public static String getChannelFromApk(Context context) {
        // The APK is rescanned only while nothing non-empty is cached. A null context returns the
        // cache as it stands, which may be null.
        if (context != null && TextUtils.isEmpty(cachedChannel)){
            ApplicationInfo ai = context.getApplicationInfo();
            if (ai == null || ai.sourceDir == null) {
                return cachedChannel;
            }

            ZipFile apkZip = null;
            try {
                apkZip = new ZipFile(ai.sourceDir);

                Enumeration<?> enumeration = apkZip.entries();
                while (enumeration.hasMoreElements()) {
                    ZipEntry zipEntry = ((ZipEntry) enumeration.nextElement());
                    if (zipEntry.getName().startsWith("META-INF/channel_")) {
                        // Takes the text after the prefix, so "META-INF/channel_abc" gives "abc".
                        // Only the first matching entry counts.
                        cachedChannel = zipEntry.getName().substring("META-INF/channel_".length());
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (apkZip != null) {
                    try {
                        apkZip.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return cachedChannel;
    }

}
