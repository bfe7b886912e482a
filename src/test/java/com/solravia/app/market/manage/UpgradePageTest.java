package com.solravia.app.market.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.text.Html;
import android.view.View;

import com.solravia.app.market.R;
import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.download.DownloadJob;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.os.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.Device;
import stubs.device.DeviceRunner;

/**
 * The upgrades page lists the installed apps the server has newer versions of, old and new
 * version shown, and the row's button downloads the new one; with none, its empty view.
 */
@RunWith(DeviceRunner.class)
public class UpgradePageTest extends ManageJob {

    @Test
    public void anUpgradeIsListedAndDownloaded() throws Exception {
        openManage();
        ((View) byId(page(4), R.id.tab_title).get(1).getParent()).performClick();
        // The click on the second tab title's parent opens the upgrades page, list 1.
        settle();
        View upgrades = list(1);
        // The empty view shows while no installed app has an upgrade.
        Device.runUntil(() -> !byId(upgrades, R.id.non_upgrade_container).isEmpty());

        // The start's upgrade check replaces the whole list, so it answers before a package comes.
        Device.runUntil(() -> AppManager.getInstance(activity).getStatus() == 1);
        // The package is installed only after the start's check, or that check's answer would
        // replace the list without it.
        App app = app(109);
        // One version below the server's, so the server offers an upgrade.
        Device.installPackage(DownloadJob.installedPackage(app.packageName, app.versionCode - 1));
        Device.runUntil(() -> row(upgrades, app.title) != null);
        assertEquals(activity.getString(R.string.title_upgrade, 1), title(1));
        // The old version is expected as "0." plus the installed code. For example, a versionCode
        // of 7 installs 6 and shows "0.6". The string holds markup, so it is compared as plain
        // text.
        assertNotNull(text(upgrades, Html.fromHtml(activity.getString(R.string.version_info,
                "0." + (app.versionCode - 1), app.version)).toString()));
        assertEquals(activity.getString(R.string.upgrade), button(upgrades, app.title));

        // The row's button downloads the new version.
        row(upgrades, app.title).findViewById(R.id.download_btn).performClick();
        Device.runUntil(() -> DownloadController.getInstance().findTask(app.url) != null);
        // Once the download starts, the empty view must not come back.
        assertFalse(byId(upgrades, R.id.non_upgrade_container).size() > 0);
    }
}
