package com.solravia.app.market.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.solravia.app.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.Device;
import stubs.device.DeviceRunner;

/**
 * The Soft tab pages in rows of nine apps when scrolled to its end, until a "no more" footer.
 */
@RunWith(DeviceRunner.class)
public class SoftListTest extends HomeJob {

    @Test
    public void theListPagesToItsEnd() {
        open(Intent.ACTION_MAIN);
        View page = select(2);
        // The first page shows five rows.
        assertEquals(5, rows(page));

        Device.runUntil(() -> {
            // Each appended page moves the end, so the scroll repeats until the footer shows.
            scrollToEnd(page);
            return !byId(page, R.id.no_more_page).isEmpty();
        });
        // 55 apps: 7 rows of up to nine, then the footer.
        assertEquals(8, items(page));
        // Paging ended at the footer, not at a failed page.
        assertTrue(byId(page, R.id.page_retry).isEmpty());
    }
}
