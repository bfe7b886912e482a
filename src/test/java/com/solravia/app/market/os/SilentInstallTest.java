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

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * As a system app the market installs through "pm install"; when pm refuses, the system
 * installer takes over.
 */
@RunWith(DeviceRunner.class)
public class SilentInstallTest extends DownloadJob {

    /**
     * Sets FLAG_SYSTEM on the market's own package info before each test, so it installs through
     * pm.
     */
    @Before
    public void beSystemApp() {
        String self = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(self).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
    }

    @Test
    public void pmInstallsTheDownloadAndARefusalFallsBackToTheInstaller() throws Exception {
        App app = app(122);
        controller.downloadApps(app);
        // The pm install takes the task to 602 with no installer.
        Device.runUntil(() -> status(app) == 602);
        assertTrue(AppManager.getInstance(activity).isInstalled(app.packageName));
        // No installer intent for the file: pm alone installed it.
        assertEquals(null, installerIntent(task(app).filePath));

        // A newer version is installed already: pm refuses the older APK.
        App older = app(123);
        // The installed version is ten above the offered one, so the downloaded APK is older and
        // pm refuses it.
        Device.installPackage(installedPackage(older.packageName, older.versionCode + 10));
        Device.runUntil(() -> AppManager.getInstance(activity).isInstalled(older.packageName));
        controller.downloadApps(older);
        // Installing (601) can pass between two looks when pm answers fast, so the test waits
        // for what the refusal leaves: the installer's intent for the APK.
        Device.runUntil(() -> task(older) != null && installerIntent(task(older).filePath) != null);
    }
}
