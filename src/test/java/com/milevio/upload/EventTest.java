/*
 * Records three events under two names and changes the package version before the fourth. It then
 * checks that one upload carries one counted entry per event and version, that the store is
 * emptied, and that a second upload has no action array.
 */
package com.milevio.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.DeviceRunner;

/**
 * Named events are counted per event and app version, go out with the next batch, and are
 * cleared once the server has them.
 */
@RunWith(DeviceRunner.class)
public class EventTest extends StatsJob {

    @Test
    public void eventsAreCountedPerVersionSentAndCleared() {
        StatisticsAgent.recordEvent(context(), "Sctj");
        StatisticsAgent.recordEvent(context(), "Sctj");
        StatisticsAgent.recordEvent(context(), "Scyx");
        // Changing the shadowed versionName makes the fourth Sctj a new entry rather than a third
        // count on the 1.0 one.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "1.1";
        StatisticsAgent.recordEvent(context(), "Sctj");

        assertTrue(StatisticsUploader.sendLaunchData(context(), "", false));

        JsonObject sent = lastUpload();
        // Three entries: Sctj at 1.0 counted twice, Sctj at 1.1, and Scyx counted once.
        assertEquals(3, sent.getAsJsonArray("action").size());
        assertEquals(2, find(sent, "action", "version", "1.0").get("count").getAsInt());
        assertEquals("Sctj", find(sent, "action", "version", "1.1").get("actionID").getAsString());
        assertEquals(1, find(sent, "action", "actionID", "Scyx").get("count").getAsInt());
        assertTrue(prefs("tj2345_event").getAll().isEmpty());

        assertTrue(StatisticsUploader.sendLaunchData(context(), "", false));
        assertNull(lastUpload().get("action"));
    }
}
