/*
 * Puts the stub market server into failing mode, opens the home screen and waits for the first
 * page's retry container. It then turns failing off and clicks retry, and waits for that page to
 * load with rows.
 */
package com.solravia.app.market.home;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solravia.app.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.Device;
import stubs.device.DeviceRunner;
import stubs.market.MarketServer;

/**
 * A list whose server fails shows the retry view, and retry loads it.
 */
@RunWith(DeviceRunner.class)
public class ListErrorTest extends HomeJob {

    @Test
    public void aFailedListOffersRetry() {
        // The shared server keeps failing until it is switched off below, so the first load can
        // only end in the retry view.
        MarketServer.shared().setFailing(true);
        open(Intent.ACTION_MAIN);
        Device.runUntil(() -> !byId(page(0), R.id.retry_container).isEmpty());

        // Failing is switched off before the click, so the retry's reload gets a good answer.
        MarketServer.shared().setFailing(false);
        byId(page(0), R.id.retry).get(0).performClick();
        Device.runUntil(() -> loaded(page(0)));
        assertTrue(rows(page(0)) > 0);
    }
}
