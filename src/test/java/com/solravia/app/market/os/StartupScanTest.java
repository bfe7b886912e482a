/*
 * Installs two packages before AppManager is first created, one at version 1 and one at the served
 * versionCode. The test waits for status 1 and for a pref.upgrade.num event carrying
 * getInstalledCount. It then checks that both packages are among the user apps but only the older
 * one got an upgrade.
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

import android.util.Pair;

/**
 * At start the market reads the installed packages and asks the server which have upgrades.
 */
@RunWith(DeviceRunner.class)
public class StartupScanTest extends DownloadJob {

    @Test
    public void installedAppsAreReadAndTheirUpgradesListed() throws Exception {
        App old = app(131);
        App current = app(132);
        Device.installPackage(installedPackage(old.packageName, 1));
        // Installed at exactly the served versionCode, so no upgrade is stored for it.
        Device.installPackage(installedPackage(current.packageName, current.versionCode));
        AppManager manager = AppManager.getInstance(activity);

        // the count is posted to the main looper after the status is set, so wait for both
        Device.runUntil(() -> manager.getStatus() == 1 && events.stream().anyMatch(e -> e instanceof Pair
                && "pref.upgrade.num".equals(((Pair<?, ?>) e).first)
                && Integer.valueOf(manager.getInstalledCount()).equals(((Pair<?, ?>) e).second)));
        assertTrue(manager.getUserApps().containsKey(old.packageName));
        assertTrue(manager.getUserApps().containsKey(current.packageName));
        assertTrue(manager.getStore().containsApp(old.packageName));
        assertFalse(manager.getStore().containsApp(current.packageName));
        // The stored entry carries the server's versionCode, not the installed 1.
        assertEquals(old.versionCode, manager.getStore().getApp(old.packageName).versionCode);
    }
}
