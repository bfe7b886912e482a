/*
 * Lets AppManager finish its startup scan, then installs version 1 of an app; with no further call
 * the manager must store an upgrade for the package and list it as installed.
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

/**
 * A package installed while the market runs is checked for an upgrade on its own.
 */
@RunWith(DeviceRunner.class)
public class PackageUpgradeTest extends DownloadJob {

    @Test
    public void anInstalledOlderVersionJoinsTheUpgradeList() throws Exception {
        AppManager manager = AppManager.getInstance(activity);
        // Status 1 is the state StartupScanTest waits for after the scan, so the install below
        // comes after it.
        Device.runUntil(() -> manager.getStatus() == 1);
        App app = app(134);
        Device.installPackage(installedPackage(app.packageName, 1));
        Device.runUntil(() -> manager.getStore().containsApp(app.packageName));
        assertTrue(manager.isInstalled(app.packageName));
    }
}
