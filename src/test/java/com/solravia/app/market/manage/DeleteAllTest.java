/*
 * Opens the Manage tab and starts two slow downloads through downloading(). It clicks delete all,
 * cancels the dialog and checks both rows stay; it clicks again and confirms, then waits for an
 * empty page. Both tasks are then gone from the controller, the empty view is back and the tab
 * title has no count.
 */
package com.solravia.app.market.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.solravia.app.market.R;
import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.http.request.model.App;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.Device;
import stubs.device.DeviceRunner;
import stubs.market.MarketServer;

/**
 * Delete all asks first: cancel keeps every task, confirm removes every task on the page and
 * leaves its empty view.
 */
@RunWith(DeviceRunner.class)
public class DeleteAllTest extends ManageJob {

    @Test
    public void deleteAllAsksThenEmptiesThePage() throws Exception {
        openManage();
        App first = app(104);
        App second = app(105);
        // downloading() raises the server throttle so both tasks are still listed when the dialog
        // is answered.
        View downloads = downloading(first, second);

        page(4).findViewById(R.id.delete_all).performClick();
        answer(false);
        Device.runUntil(() -> true);
        // The rows are counted after the cancel, and both still being listed shows cancel kept
        // both tasks.
        assertEquals(2, titles(downloads).size());

        page(4).findViewById(R.id.delete_all).performClick();
        answer(true);
        Device.runUntil(() -> titles(downloads).isEmpty());
        assertNull(DownloadController.getInstance().findTask(first.url));
        assertNull(DownloadController.getInstance().findTask(second.url));
        assertFalse(byId(downloads, R.id.non_download_container).isEmpty());
        // With no tasks the tab title falls back to the plain download string with no count.
        assertEquals(activity.getString(R.string.download), title(0));
        // The throttle set by downloading() is put back to 0 so later tests on the shared server
        // are not slowed.
        MarketServer.shared().setThrottle(0);
    }
}
