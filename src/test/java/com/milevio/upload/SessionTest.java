package com.milevio.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.milevio.upload.db.LaunchInfoDao;
import com.milevio.upload.prefs.StatsStore;
import com.solravia.app.market.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.device.Device;
import stubs.device.DeviceRunner;

/**
 * The SDK as the app starts it: a screen's resume opens a session that is uploaded with the
 * first-start report, and a return after more than a minute opens the next one and sends the
 * previous one's duration.
 */
@RunWith(DeviceRunner.class)
public class SessionTest extends StatsJob {

    @Test
    public void sessionsAreOpenedStoredAndUploaded() {
        // These intervals are stored before any screen starts.
        assertEquals(10, prefs("tongji2345").getInt("appStartInterval", 0));
        assertEquals(30, prefs("tongji2345").getInt("appActivateInterval", 0));

        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        String first = StatsStore.getAppSessionId(context());
        // This waits for both the launch upload of the first session and the APK report.
        Device.runUntil(() -> uploadsWith("launch", "session_id", first) == 1 && !server.getApkReports().isEmpty());
        JsonObject header = upload(0).getAsJsonObject("header");
        assertEquals("com.solravia.app.market", header.get("package").getAsString());
        assertEquals("FUNPLAY", header.get("channel").getAsString());
        assertTrue(server.getApkReports().get(0).contains("\"app_md5\""));
        // The first-start flag is cleared only after the first start has been handled.
        Device.runUntil(() -> !prefs("tongji2345").getBoolean("is_first_start", true));

        screen.pause();
        // 30 seconds away is under a minute, so the same session continues.
        awayFor(30000);
        screen.resume();
        assertEquals(first, StatsStore.getAppSessionId(context()));

        screen.pause();
        // 61 seconds is just over a minute, so the next resume opens a new session.
        awayFor(61000);
        screen.resume();
        String second = StatsStore.getAppSessionId(context());
        assertNotEquals(first, second);
        // The previous session's terminate entry, with its duration, goes out after the new
        // session opens.
        Device.runUntil(() -> uploadsWith("terminate", "session_id", first) == 1);
        JsonObject terminate = find(lastUpload(), "terminate", "session_id", first);
        assertTrue(terminate.get("duration").getAsInt() >= 30);
        assertEquals(1, uploadsWith("launch", "session_id", second));
        // Sent launch rows are deleted. An empty table reads back as null, not as an empty list.
        assertNull(LaunchInfoDao.queryLaunchInfos(context()));

        // A screen that starts after a minute in the first leaves the first screen's battery
        // receiver to it, and the first screen's stop releases it.
        Activity other = Robolectric.buildActivity(Activity.class).create().get();
        // This puts the other screen's start more than a minute into the first screen's session.
        awayFor(61000);
        StatisticsAgent.onStart(other);
        screen.pause();
        StatisticsAgent.onStop(other);
        // No battery receiver may stay registered once both screens have stopped.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.getBroadcastReceiver() instanceof StatisticsAgent.BatteryReceiver));
    }
}
