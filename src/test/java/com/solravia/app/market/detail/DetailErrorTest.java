/*
 * Checks that the detail dialog recovers from server failures through its retry view. Failures are
 * switched on after the home page loads, so only the detail request fails. A retry with the server
 * back must load the tabs. The comments tab then fails and recovers the same way.
 */
package com.solravia.app.market.detail;

import android.content.Intent;
import android.view.View;

import com.solravia.app.market.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.Device;
import stubs.device.DeviceRunner;
import stubs.market.MarketServer;

/**
 * When the detail or its comments cannot be had, the dialog offers retry, and retry loads them.
 */
@RunWith(DeviceRunner.class)
public class DetailErrorTest extends DetailJob {

    @After
    public void serverBack() {
        // Restores the server even when the test fails partway.
        MarketServer.shared().setFailing(false);
    }

    @Test
    public void failedDetailAndCommentsOfferRetry() {
        open(Intent.ACTION_MAIN);
        Device.runUntil(() -> loaded(page(0)) && rows(page(0)) > 0);
        MarketServer.shared().setFailing(true);
        byId(page(0), R.id.first_app).get(0).performClick();
        // The dialog exists but shows its retry view instead of tabs.
        Device.runUntil(() -> detail() != null && detail().getView() != null && !byId(detail().getView(), R.id.retry).isEmpty());
        View dialog = detail().getView();

        MarketServer.shared().setFailing(false);
        byId(dialog, R.id.retry).get(0).performClick();
        Device.runUntil(() -> shown(dialog));

        // Only the comments request fails here; the server is restored before the retry tap.
        MarketServer.shared().setFailing(true);
        showComments(dialog);
        MarketServer.shared().setFailing(false);
        byId(dialog, R.id.retry).get(0).performClick();
        // Done once the retry container is gone and either the support header or the no-comments
        // text shows.
        Device.runUntil(() -> byId(dialog, R.id.retry_container).isEmpty()
                && (!byId(dialog, R.id.percent).isEmpty() || text(dialog, activity.getString(R.string.no_comments)) != null));
    }
}
