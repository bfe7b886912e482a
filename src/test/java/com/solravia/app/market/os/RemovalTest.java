/*
 * Downloads an app and waits for status 601, installs the downloaded file and waits for 602, adds
 * the app to the upgrade store, then removes the package; the row must reach 603 and the package
 * must leave both the installed list and the store.
 */
package com.solravia.app.market.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solravia.app.market.download.DownloadJob;
import com.solravia.app.market.http.request.model.App;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.Device;
import stubs.device.DeviceRunner;

import static org.junit.Assert.assertFalse;

/**
 * Uninstalling an app the market installed marks its row removed and drops its upgrade.
 */
@RunWith(DeviceRunner.class)
public class RemovalTest extends DownloadJob {

    @Test
    public void aRemovedPackageMarksItsRowAndLeavesTheLists() throws Exception {
        App app = app(125);
        controller.downloadApps(app);
        Device.runUntil(() -> status(app) == 601);
        Device.installPackage(task(app).filePath);
        Device.runUntil(() -> status(app) == 602);
        // Put in the store by hand so the uninstall has an upgrade entry to drop.
        AppManager.getInstance(activity).getStore().putApp(app);

        Device.removePackage(app.packageName);
        Device.runUntil(() -> status(app) == 603);
        assertFalse(AppManager.getInstance(activity).isInstalled(app.packageName));
        assertFalse(AppManager.getInstance(activity).getStore().containsApp(app.packageName));
    }
}
