/*
 * Checks the default uncaught-exception handler the app installs: two crashes in a row leave one
 * stored entry, the first, and the next upload sends it with the app version and empties the
 * store.
 */
package com.milevio.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.DeviceRunner;

/**
 * A crash reaching the app's handler is stored, at most one a minute, and sent with the next
 * batch.
 */
@RunWith(DeviceRunner.class)
public class CrashTest extends StatsJob {

    @Test
    public void aCrashIsStoredOnceAMinuteAndSent() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertEquals("DefaultCrashHandler", handler.getClass().getSimpleName());

        // The second call follows within the same minute, so the store still holds one entry
        // afterwards.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("first crash"));
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("second crash"));
        assertEquals(1, prefs("tj2345_error").getAll().size());

        assertTrue(StatisticsUploader.sendLaunchData(context(), "", false));
        JsonObject error = lastUpload().getAsJsonArray("error").get(0).getAsJsonObject();
        assertTrue(error.get("msg").getAsString().contains("IllegalStateException: first crash"));
        assertEquals("1.0", error.get("version").getAsString());
        // Sending clears the stored crashes, so a later batch does not repeat them.
        assertTrue(prefs("tj2345_error").getAll().isEmpty());
    }
}
