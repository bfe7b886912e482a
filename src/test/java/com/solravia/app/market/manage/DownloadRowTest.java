/*
 * Opens the Manage tab, starts app 101's download through the controller and follows that app's
 * row on the downloads page. The row's button label goes from pause to continue and back, to retry
 * when the active network is removed, and to installing once the network is restored and the retry
 * clicked. The test then installs the file and checks that the row leaves while the task stays
 * with status 602.
 */
package com.solravia.app.market.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.solravia.app.market.R;
import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.http.request.model.App;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.Device;
import stubs.device.DeviceRunner;
import stubs.market.MarketServer;

/**
 * A download started elsewhere shows on the downloads page, and its row follows it: pause and
 * resume from its button, a lost network offering retry, and the install; installed, it leaves.
 */
@RunWith(DeviceRunner.class)
public class DownloadRowTest extends ManageJob {

    @Test
    public void theRowFollowsItsDownload() throws Exception {
        openManage();
        View downloads = list(0);
        // Before any download the downloads page shows its empty view and the tab title has no
        // count.
        assertFalse(byId(downloads, R.id.non_download_container).isEmpty());
        assertEquals(activity.getString(R.string.download), title(0));

        App app = app(101);
        // The throttle keeps the download running long enough to pause, resume and cut the network
        // while it is in progress.
        MarketServer.shared().setThrottle(32 * 1024);
        DownloadController.getInstance().downloadApps(app);
        Device.runUntil(() -> "暂停".equals(button(downloads, app.title)));
        // One running task makes the tab title the title_download string with a count of 1.
        assertEquals(activity.getString(R.string.title_download, 1), title(0));
        // A non-empty speed text shows the row is getting progress from the running download.
        Device.runUntil(() -> !((TextView) row(downloads, app.title).findViewById(R.id.download_speed)).getText().toString().isEmpty());

        row(downloads, app.title).findViewById(R.id.download_btn).performClick();
        Device.runUntil(() -> "继续".equals(button(downloads, app.title)));
        row(downloads, app.title).findViewById(R.id.download_btn).performClick();
        Device.runUntil(() -> "暂停".equals(button(downloads, app.title)));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The original network info is kept so that it can be put back after the row has shown
        // retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Device.runUntil(() -> "重试".equals(button(downloads, app.title)));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The throttle goes back to 0 before the retry click, so the download can run to its end.
        MarketServer.shared().setThrottle(0);
        row(downloads, app.title).findViewById(R.id.download_btn).performClick();
        Device.runUntil(() -> "安装中".equals(button(downloads, app.title)));
        // Installing the task's file on the device plays the part of the user confirming the
        // installer.
        Device.installPackage(DownloadController.getInstance().findTask(app.url).filePath);
        // Once installed, the download leaves the page (the manager drops installed tasks).
        Device.runUntil(() -> titles(downloads).isEmpty());
        // The task is still found after its row has gone, now with status 602.
        assertEquals(602, DownloadController.getInstance().findTask(app.url).status);
        assertFalse(byId(downloads, R.id.non_download_container).isEmpty());
    }
}
