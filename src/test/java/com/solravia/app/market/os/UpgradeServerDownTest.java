/*
 * With the stub market server failing, the startup upgrade check must leave AppManager in status
 * -1 with an upgrade count of 0, although an older package is installed.
 */
package com.solravia.app.market.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solravia.app.market.download.DownloadJob;
import com.solravia.app.market.http.request.model.App;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.Device;
import stubs.device.DeviceRunner;

import stubs.market.MarketServer;

@RunWith(DeviceRunner.class)
public class UpgradeServerDownTest extends DownloadJob {

    @Test
    public void aFailedUpgradeCheckIsMarkedForTheNextAsk() throws Exception {
        // Set before AppManager is first created, so its first check already fails.
        MarketServer.shared().setFailing(true);
        Device.installPackage(installedPackage("com.example.soft.s133", 1));
        AppManager manager = AppManager.getInstance(activity);
        Device.runUntil(() -> manager.getStatus() == -1);
        assertEquals(0, manager.getInstalledCount());
    }
}
