package com.milevio.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import stubs.stats.StatsServer;

/**
 * What a statistics job's test reads: the SDK's preferences and the uploads the stand-in
 * received. The SDK caches its preferences per process, so each job runs in a JVM of its own.
 */
abstract class StatsJob {
    /**
     * The server is shared, so uploads from earlier steps in the same JVM are counted too.
     */
    protected final StatsServer server = StatsServer.shared();

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected JsonObject upload(int index) {
        return JsonParser.parseString(server.getUploads().get(index)).getAsJsonObject();
    }

    protected JsonObject lastUpload() {
        // With no uploads yet, this asks for index -1 and fails.
        return upload(server.getUploads().size() - 1);
    }

    /** The uploads whose body or arrays hold an entry with the field set to the value. */
    protected long uploadsWith(String array, String field, Object value) {
        return server.getUploads().stream()
                .filter(text -> find(JsonParser.parseString(text).getAsJsonObject(), array, field, value) != null).count();
    }

    /** The entry of the upload's array (in its body for launch and terminate) with that field. */
    protected static JsonObject find(JsonObject upload, String array, String field, Object value) {
        // Arrays at the top level are used first. Launch and terminate entries live in the body.
        JsonObject holder = upload.has(array) ? upload : upload.getAsJsonObject("body");
        // A missing body or array reads as empty, so the result is null instead of an exception.
        JsonArray entries = holder != null && holder.has(array) ? holder.getAsJsonArray(array) : new JsonArray();
        for (JsonElement entry : entries) {
            JsonElement found = entry.getAsJsonObject().get(field);
            // Both sides are compared as strings, so the number 1 matches "1".
            if (found != null && found.getAsString().equals(String.valueOf(value))) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    /** Moves the stored session back in time, as if the user had been away that long. */
    protected static void awayFor(long millis) {
        SharedPreferences session = prefs("tongji2345_app_use");
        // Both stamps move by the same amount, so the session keeps its length. commit writes at
        // once, so the SDK's next read sees the change. A stamp that is not there starts from 0.
        session.edit().putLong("app_start_stamp", session.getLong("app_start_stamp", 0) - millis)
                .putLong("app_end_stamp", session.getLong("app_end_stamp", 0) - millis).commit();
    }
}
