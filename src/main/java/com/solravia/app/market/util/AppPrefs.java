/*
 * Reads and writes a few app settings in the private SharedPreferences file named after the
 * package: the upgrade APK location, a handled app sid and a channel. Each getter returns the
 * caller's default when the key is absent.
 */
package com.solravia.app.market.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    /**
     * Gets the SharedPreferences named after the application's package.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void setUpgradeApkLocation(Context context, String location) {
        // apply writes to disk in the background and reports nothing.
        getPrefs(context).edit().putString("upgrade_apk_location", location).apply();
    }

    public static String getUpgradeApkLocation(Context context, String aDefault) {
        return getPrefs(context).getString("upgrade_apk_location", aDefault);
    }

    public static void setHandledAppSid(Context context, int sid) {
        getPrefs(context).edit().putInt("handled_app_sid", sid).apply();
    }

    public static int getHandledAppSid(Context context, int defaultSid) {
        return getPrefs(context).getInt("handled_app_sid", defaultSid);
    }


    public static boolean saveChannel(Context context, String channel) {
        // commit writes synchronously and returns whether the write succeeded, unlike the
        // apply-based setters.
        return getPrefs(context).edit().putString("channel", channel).commit();
    }

    public static String getChannel(Context context, String defaultChannel) {
        return getPrefs(context).getString("channel", defaultChannel);
    }
}
