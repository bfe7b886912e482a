/*
 * Opens the main screen and reads the five tab titles in position order, expecting recommend,
 * game, soft, rank and manage. It shows that page 3's list has no children before that tab is
 * selected. Selecting the tab moves the pager to 3, shows first_container and sets that tab's
 * event counter to 1. Tapping away and back then leaves the page loaded with no wait.
 */
package com.solravia.app.market.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solravia.app.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.device.Device;
import stubs.device.DeviceRunner;

/**
 * The five tabs: a tap shows its page, which loads only then and only once, and records the tab's
 * event.
 */
@RunWith(DeviceRunner.class)
public class HomeTabsTest extends HomeJob {

    @Test
    public void aTabShowsItsPageLoadsItOnceAndRecordsItsEvent() {
        open(Intent.ACTION_MAIN);
        List<String> titles = new ArrayList<>();
        // Each title is read from the tab at that position, so the list order follows the tab
        // order.
        for (int i = 0; i < 5; i++) {
            titles.add(((TextView) tab(i).findViewById(R.id.tab_title)).getText().toString());
        }
        assertEquals(Arrays.asList(activity.getString(R.string.title_recommend), activity.getString(R.string.title_game),
                activity.getString(R.string.title_soft), activity.getString(R.string.title_rank),
                activity.getString(R.string.title_manage)), titles);
        // Waiting for page 0 first means the check on page 3 comes after the initial load has
        // finished.
        Device.runUntil(() -> loaded(page(0)));
        // A list with no children on page 3 before its tab is tapped shows that the page has not
        // loaded yet.
        assertEquals(0, ((ViewGroup) page(3).findViewById(R.id.list_view)).getChildCount());

        View rank = select(3);
        assertEquals(3, pager().getCurrentItem());
        assertFalse(byId(rank, R.id.first_container).isEmpty());
        // The counter defaults to 0 when missing, so 1 means the selection recorded the event
        // exactly once.
        assertEquals(1, activity.getSharedPreferences("tj2345_event", Context.MODE_PRIVATE).getInt("Scph!@#$!1.0", 0));

        tab(0).performClick();
        tab(3).performClick();
        // The page reads as loaded right after the return tap, with no wait in between, which
        // matches a page that loads only once.
        assertTrue(loaded(page(3)));
    }
}
