/*
 * Reads the user's coordinates stored as a string in the private location_util preferences. None
 * of the code shown writes them.
 */
package com.solravia.app.market.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solravia.app.market.os.AppContext;

public class LocationUtils {
    private static final String KEY_LOCATION = "user_coordinates";

    public static String getUserCoordinates() {
        return getPreferences().getString(KEY_LOCATION, "");
    }

    /**
     * Called on every read; the framework keeps one preferences instance per name, so repeated
     * lookups share it.
     */
    private static SharedPreferences getPreferences() {
        return AppContext.getContext().getSharedPreferences("location_util", Context.MODE_PRIVATE);
    }
}
