/*
 * Hands out shared preferences: one private default file, cached after the first call, and named
 * files that are not cached.
 */
package com.b.e;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    private static SharedPreferences preferences;

    public synchronized static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            // Mode 0 is MODE_PRIVATE. The first caller's context is kept, and context arguments on
            // later calls are ignored.
            preferences = context.getSharedPreferences("tongji2345", 0);
        }
        return preferences;
    }

    public synchronized static SharedPreferences getNamedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, 0);
    }
}
