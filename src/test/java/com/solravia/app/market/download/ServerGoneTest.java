/*
 * Checks that a download is retried when its server starts failing mid-transfer. Once bytes are
 * saved, the stub server is set to fail, and the test waits until the row's speed reads 0. It then
 * restores the server and expects status 601 with the full file length.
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
public class ServerGoneTest extends DownloadJob {

    @Test
    public void aServerGoneMidDownloadIsRetriedUntilItIsBack() throws Exception {
        App app = app(104);
        MarketServer.shared().setThrottle(64 * 1024);
        click(app, 1);
        // Some bytes must be saved first, so that the failure hits a transfer already under way.
        Device.runUntil(() -> saved(app) > 0);
        MarketServer.shared().setFailing(true);
        // The failed attempt clears the speed; the thread tries again after a pause.
        Device.runUntil(() -> Integer.valueOf(0).equals(row(app).getSpeed()));
        MarketServer.shared().setThrottle(0);
        MarketServer.shared().setFailing(false);
        Device.runUntil(() -> status(app) == 601);
        assertEquals(task(app).totalBytes, new File(task(app).filePath).length());
    }
}
