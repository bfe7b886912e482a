/*
 * Binds a download button for app 121 and clicks it through the controller. It waits for status
 * 601 and an installer intent for the downloaded file, then installs the file on the device. It
 * then waits for status 602, a rebound button reading open with initial_flag 16, and one download
 * report of type 4.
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

import com.solravia.app.market.AppListAdapter;
import com.solravia.app.market.download.logreport.dao.DownloadReportDao;
import com.solravia.app.market.download.logreport.dao.DownloadReportManager;
import com.solravia.app.market.widget.download.DownloadStatusBtn;

/**
 * A downloaded app goes to the system installer; once the device has installed it, its row is
 * installed and its button opens it.
 */
@RunWith(DeviceRunner.class)
public class InstallTest extends DownloadJob {

    @Test
    public void aDownloadIsInstalledByTheSystemInstallerAndThenOpens() throws Exception {
        App app = app(121);
        DownloadStatusBtn button = new DownloadStatusBtn(activity);
        // The button is bound to the app before the click so the click acts on that app.
        AppListAdapter.bindDownloadButton(button, app, activity, 1);
        controller.handleViewClick(button);
        // 601 is the status the task reaches once the file is ready for the installer.
        Device.runUntil(() -> status(app) == 601);
        String apk = task(app).filePath;
        // The installer must have been asked to open this exact file.
        assertNotNull(installerIntent(apk));

        // The user confirms in the installer.
        Device.installPackage(apk);
        Device.runUntil(() -> status(app) == 602);
        // The button is bound again after the install so that it shows the installed state.
        AppListAdapter.bindDownloadButton(button, app, activity, 1);
        Device.runUntil(() -> "打开".contentEquals(button.getText()));
        // The flag becomes 16, the same value LaunchTest clicks with to open an installed app.
        assertEquals(16, button.getTag(com.solravia.app.market.R.id.initial_flag));
        // Installed: log report type 4.
        Device.runUntil(() -> DownloadReportManager.getInstance().getDownloadReportDao().queryBuilder()
                .where(DownloadReportDao.Properties.typeProperty.eq(4)).count() == 1);
    }
}
