/*
 * Calls PackageChangeReceiver and DownloadController directly, with no market running, to check
 * two rules. First, a replacing install drops a stored upgrade once the installed version reaches
 * the offered versionCode. Second, download rows change status when their package is installed or
 * removed. Each test initialises AppContext with the Robolectric application before it uses the
 * AppManager and DownloadController singletons. The replaced helper puts the package on the stub
 * device before the broadcast, so the receiver finds the new version when it handles it.
 */
package com.solravia.app.market.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.os.receiver.PackageChangeReceiver;
import com.solravia.library.downloads.dao.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import stubs.device.Device;
import stubs.device.DeviceRunner;

/**
 * How a package change updates the upgrade list and the download rows.
 */
@RunWith(DeviceRunner.class)
@Config(application = Application.class)
public class PackageChangeRulesTest {

    /**
     * Only packageName and versionCode are set on the offered upgrade; every other App field keeps
     * its default.
     */
    private static App upgrade(String packageName, int versionCode) {
        App app = new App();
        app.packageName = packageName;
        app.versionCode = versionCode;
        return app;
    }

    /**
     * Mimics an app update as the system reports it: the package is installed at installedVersion,
     * then ACTION_PACKAGE_ADDED with EXTRA_REPLACING true is handed to a new receiver.
     */
    private static void replaced(String packageName, int installedVersion) {
        Device.installPackage(com.solravia.app.market.download.DownloadJob.installedPackage(packageName, installedVersion));
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        added.putExtra(Intent.EXTRA_REPLACING, true);
        // The test asserts right after these calls without waiting, so it relies on onReceive
        // updating the store before it returns.
        new PackageChangeReceiver().onReceive(RuntimeEnvironment.getApplication(), added);
    }

    @Test
    public void anUpdateReachingTheOfferedVersionClearsTheUpgrade() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        AppManager manager = AppManager.getInstance(app);
        manager.getStore().putApp(upgrade("com.example.a", 30));
        manager.getStore().putApp(upgrade("com.example.b", 30));

        replaced("com.example.a", 30);
        // a reaches 30, equal to its offer, so its upgrade goes; b stays at 29, one below, so it
        // stays listed.
        replaced("com.example.b", 29);

        assertFalse(manager.getStore().containsApp("com.example.a"));
        assertTrue(manager.getStore().containsApp("com.example.b"));
    }

    @Test
    public void rowsFollowInstallAndRemoval() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        Device.installPackage(com.solravia.app.market.download.DownloadJob.installedPackage("com.example.c", 12));
        DownloadInfo older = new DownloadInfo();
        older.setPackageName("com.example.c");
        older.setVersionCode(12);
        older.setStatus(200);
        DownloadInfo newer = new DownloadInfo();
        newer.setPackageName("com.example.c");
        newer.setVersionCode(13);
        newer.setStatus(200);

        // Installed at 12: only the download of version 12 or lower counts as installed.
        DownloadController.getInstance().markReadyForInstall(Arrays.asList(older, newer));
        // older is 12, not above the installed 12, so it becomes 602 with deleteFile 2; newer is
        // 13, above it, so it keeps 200.
        assertEquals(602, (int) older.getStatus());
        assertEquals(2, (int) older.getDeleteFile());
        assertEquals(200, (int) newer.getStatus());

        // Removed: installed rows become 603; finished ones stay unless retried once.
        DownloadController.getInstance().markRetryTasks(Arrays.asList(older, newer));
        assertEquals(603, (int) older.getStatus());
        assertEquals(200, (int) newer.getStatus());
    }
}
