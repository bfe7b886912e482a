/*
 * Starts two slow downloads on the Manage tab. It clicks the first row's delete and cancels, and
 * both rows stay; it clicks again and confirms, and only the second app is left. The tab title
 * then shows a count of 1, and the throttle is reset at the end.
 */
package com.solravia.app.market.manage;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.solravia.app.market.R;
import com.solravia.app.market.http.request.model.App;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import stubs.device.Device;
import stubs.device.DeviceRunner;
import stubs.market.MarketServer;

/**
 * A row's delete asks first; cancelling keeps the task, confirming removes it.
 */
@RunWith(DeviceRunner.class)
public class RowDeleteTest extends ManageJob {

    @Test
    public void aRowIsDeletedAfterConfirmation() throws Exception {
        openManage();
        App first = app(102);
        App second = app(103);
        // The slow downloads keep both rows listed while the dialogs are answered.
        View downloads = downloading(first, second);

        row(downloads, first.title).findViewById(R.id.delete).performClick();
        answer(false);
        Device.runUntil(() -> true);
        // Both rows still listed after the cancel shows the task was kept.
        assertEquals(2, titles(downloads).size());

        row(downloads, first.title).findViewById(R.id.delete).performClick();
        answer(true);
        Device.runUntil(() -> titles(downloads).size() == 1);
        // Only the second app's title is left, so the delete took the row that was clicked and no
        // other.
        assertEquals(Arrays.asList(second.title), titles(downloads));
        assertEquals(activity.getString(R.string.title_download, 1), title(0));
        // downloading() raised the throttle; it goes back to 0 for later tests on the shared
        // server.
        MarketServer.shared().setThrottle(0);
    }
}
