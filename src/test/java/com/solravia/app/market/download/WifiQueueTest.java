/*
 * Checks that an app enqueued with the first flag set to true stops at status 196 and shows the
 * queued-for-Wi-Fi text, with no APK request for its softId reaching the stub server. A click with
 * argument 1 then downloads it through to 601.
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
public class WifiQueueTest extends DownloadJob {

    @Test
    public void aWifiOnlyDownloadWaitsOnMobileDataUntilTapped() throws Exception {
        App app = app(105);
        controller.enqueueApps(true, true, app);
        Device.runUntil(() -> status(app) == 196);
        assertEquals(activity.getString(R.string.item_queued_for_wifi), row(app).getStatusText());
        // Requests are matched on the softId followed by a colon, so a request from app 1050
        // ("1050:...") does not count as one for app 105.
        assertTrue(MarketServer.shared().getApkRequests().stream().noneMatch(r -> r.startsWith(app.softId + ":")));

        click(app, 1);
        Device.runUntil(() -> status(app) == 601);
    }
}
