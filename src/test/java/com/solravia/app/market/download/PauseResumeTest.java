/*
 * Pauses a throttled download once some bytes are saved, then resumes it unthrottled. It checks
 * that the download finishes at 601, that the file is as long as totalBytes, and that some APK
 * request for this softId did not end in :0.
 */
package com.solravia.app.market.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solravia.app.market.R;
import com.solravia.app.market.http.request.model.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;

import stubs.device.Device;
import stubs.device.DeviceRunner;
import stubs.market.MarketServer;

@RunWith(DeviceRunner.class)
@Config(application = Application.class)
public class PauseResumeTest extends DownloadJob {

    @Test
    public void aPausedDownloadResumesFromTheBytesItHas() throws Exception {
        App app = app(102);
        MarketServer.shared().setThrottle(64 * 1024);
        click(app, 1);
        // The test waits for saved bytes as well as 192, so that a partial file exists when the
        // pause comes.
        Device.runUntil(() -> status(app) == 192 && saved(app) > 0);
        // A second click with argument 1 on the running row pauses it, and the third click resumes
        // it.
        click(app, 1);
        Device.runUntil(() -> status(app) == 193);
        assertEquals(activity.getString(R.string.item_paused), row(app).getStatusText());

        MarketServer.shared().setThrottle(0);
        click(app, 1);
        Device.runUntil(() -> status(app) == 601);
        // The second request asked for the rest only.
        assertTrue(MarketServer.shared().getApkRequests().stream()
                .anyMatch(request -> request.startsWith(app.softId + ":") && !request.endsWith(":0")));
        // Comparing the file length with totalBytes shows that the resumed part neither repeated
        // nor dropped bytes, measured by length.
        assertEquals(task(app).totalBytes, new File(task(app).filePath).length());
    }
}
