/*
 * Drives a new install through two uploads. It counts the server's bodies with duration 30 and
 * then those with duration 60, and checks that each is sent once and in that order.
 */
package com.milevio.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.milevio.upload.prefs.StatsStore;
import com.solravia.app.market.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.device.Device;
import stubs.device.DeviceRunner;

/**
 * A new user's start report follows the first batch after the server's interval, and the
 * activation report follows a later batch once the activation window has passed.
 */
@RunWith(DeviceRunner.class)
public class NewUserReportTest extends StatsJob {

    /**
     * Counts uploads whose body has a duration field equal to the given value; bodies without one
     * are skipped.
     */
    private long reports(int duration) {
        return server.getUploads().stream().filter(text -> {
            JsonObject body = com.google.gson.JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("body");
            return body.has("duration") && body.get("duration").getAsInt() == duration;
        }).count();
    }

    @Test
    public void startThenActivationAreReported() {
        server.setSchedule(0, 1, 1, 1);
        Robolectric.buildActivity(MainActivity.class).setup();

        Device.runUntil(() -> reports(30) == 1);
        Device.runUntil(() -> PayloadBuilder.getRespCode(context()) == 1);
        assertTrue(PayloadBuilder.getNewAddTimestamp(context()) > 0);
        assertEquals(0, reports(60));

        // The second batch, carrying the current session id, is the one that lets the duration-60
        // report go out.
        assertTrue(StatisticsUploader.sendLaunchData(context(), StatsStore.getAppSessionId(context()), true));
        Device.runUntil(() -> reports(60) == 1);
        Device.runUntil(() -> PayloadBuilder.getActivateCount(context()) == 1);
        // The duration-30 report is still counted once, so the second batch did not repeat it.
        assertEquals(1, reports(30));
    }
}
