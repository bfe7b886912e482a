/*
 * Starts CoreService and waits until AppPrefs reports a stored upgrade APK location, then reads
 * the archive at that path to check it is this app's own package at versionCode 2.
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

import android.content.pm.PackageInfo;

import com.solravia.app.market.util.AppPrefs;

/**
 * CoreService's check finds a newer market, downloads it and keeps where its APK is.
 */
@RunWith(DeviceRunner.class)
public class SelfUpgradeTest extends DownloadJob {

    @Test
    public void aNewerMarketIsDownloadedAndItsApkKept() {
        CoreService.start(activity);
        Device.runUntil(() -> AppPrefs.getUpgradeApkLocation(activity, null) != null);
        // getPackageArchiveInfo parses the APK file without installing it; flags 0 request no
        // extra sections such as signatures.
        PackageInfo apk = activity.getPackageManager().getPackageArchiveInfo(AppPrefs.getUpgradeApkLocation(activity, null), 0);
        assertEquals(activity.getPackageName(), apk.packageName);
        assertEquals(2, apk.versionCode);
    }
}
