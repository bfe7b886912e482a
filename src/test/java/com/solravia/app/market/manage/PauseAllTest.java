/*
 * Opens the Manage tab and lets app 106 run unthrottled until its row shows installing. It then
 * starts two throttled downloads and clicks the bulk button twice. The first click pauses both
 * tasks (status 193) and turns the label to continue all; the second resumes them and turns it
 * back. The installing task keeps status 601 throughout.
 */
package com.solravia.app.market.manage;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.solravia.app.market.R;
import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.http.request.model.App;
import com.solravia.library.downloads.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.Device;
import stubs.device.DeviceRunner;
import stubs.market.MarketServer;

/**
 * Pause all pauses every running task and turns into continue all, which resumes them; a task
 * being installed is left to its install.
 */
@RunWith(DeviceRunner.class)
public class PauseAllTest extends ManageJob {

    /**
     * A missing task gives -1, which matches none of the statuses the test waits for, so the wait
     * keeps going instead of throwing.
     */
    private int status(App app) {
        DownloadTask task = DownloadController.getInstance().findTask(app.url);
        return task == null ? -1 : task.status;
    }

    private boolean running(App app) {
        // Both 190 and 192 count as running here, since the second task may not have started yet
        // when the first has.
        return status(app) == 190 || status(app) == 192;
    }

    @Test
    public void pauseAllThenContinueAll() throws Exception {
        openManage();
        View downloads = list(0);
        TextView all = page(4).findViewById(R.id.pause_all);
        App installing = app(106);
        // The throttle is still 0 here, so this download can reach the installing label before the
        // slow ones start.
        DownloadController.getInstance().downloadApps(installing);
        Device.runUntil(() -> "安装中".equals(button(downloads, installing.title)));

        App first = app(107);
        App second = app(108);
        MarketServer.shared().setThrottle(16 * 1024);
        DownloadController.getInstance().downloadApps(first, second);
        Device.runUntil(() -> status(first) == 192 && running(second));
        // The label is waited on separately because it can change after the task statuses do.
        Device.runUntil(() -> activity.getString(R.string.pause_all).equals(all.getText().toString()));

        all.performClick();
        Device.runUntil(() -> status(first) == 193 && status(second) == 193);
        Device.runUntil(() -> activity.getString(R.string.continue_all).equals(all.getText().toString()));
        // Pause all leaves the installing task at 601.
        assertEquals(601, status(installing));

        all.performClick();
        Device.runUntil(() -> status(first) == 192 && running(second));
        Device.runUntil(() -> activity.getString(R.string.pause_all).equals(all.getText().toString()));
        assertEquals(601, status(installing));
        // The throttle goes back to 0 so the shared server is not slowed for later tests.
        MarketServer.shared().setThrottle(0);
    }
}
