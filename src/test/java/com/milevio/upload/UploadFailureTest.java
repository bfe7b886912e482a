/*
 * Checks that a stored event survives each failed upload and is cleared only by a successful one.
 * The event is recorded once. It is then sent under three failures in turn: no active network, a
 * refusing server, and a reply without its stamp. Each failed send must return false and leave the
 * one entry in prefs. A final send must succeed, after which that store is empty.
 */
package com.milevio.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.DeviceRunner;

/**
 * A batch that does not get through, for whatever reason, stays for the next try.
 */
@RunWith(DeviceRunner.class)
public class UploadFailureTest extends StatsJob {

    /**
     * Runs even when an assertion fails midway, so later tests never start with the server
     * refusing or leaving out its stamp.
     */
    @After
    public void resetServer() {
        server.setRefusing(false);
        server.setOmittingStamp(false);
    }

    @Test
    public void failedBatchesKeepTheirData() {
        StatisticsAgent.recordEvent(context(), "Jrtj");
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Kept so the real network can be restored once the offline case is done.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(StatisticsUploader.sendLaunchData(context(), "", false));
        assertEquals(0, server.getUploads().size());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // The refused attempt does not appear in getUploads; the stampless one does, which is why
        // the count at the next check is 1.
        server.setRefusing(true);
        assertFalse(StatisticsUploader.sendLaunchData(context(), "", false));
        server.setRefusing(false);
        assertEquals(1, prefs("tj2345_event").getAll().size());

        server.setOmittingStamp(true);
        assertFalse(StatisticsUploader.sendLaunchData(context(), "", false));
        assertEquals(1, server.getUploads().size());
        assertEquals(1, prefs("tj2345_event").getAll().size());
        server.setOmittingStamp(false);

        // Two uploads now carry the event: the stampless one, counted by the server though treated
        // as failed, and this one.
        assertTrue(StatisticsUploader.sendLaunchData(context(), "", false));
        assertEquals(2, uploadsWith("action", "actionID", "Jrtj"));
        assertTrue(prefs("tj2345_event").getAll().isEmpty());
    }
}
