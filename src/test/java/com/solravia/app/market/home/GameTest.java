/*
 * Opens the main screen, selects tab 1 and checks that its category strip shows three titles. The
 * first category's list is scrolled to its end until its item count grows, which shows that a
 * further page loads. Then the third category tab is clicked: the pager moves to item 2, that list
 * fills, and a counter in the event preferences reads 1.
 */
package com.solravia.app.market.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.solravia.app.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.Device;
import stubs.device.DeviceRunner;

/**
 * The Game tab: one tab per game category, each with its own list of games that pages.
 */
@RunWith(DeviceRunner.class)
public class GameTest extends HomeJob {

    @Test
    public void categoriesAreTabsWithPagedGameLists() {
        open(Intent.ACTION_MAIN);
        View page = select(1);
        SmartTabLayout categories = (SmartTabLayout) byId(page, R.id.tab_container).get(0);
        ViewPager lists = (ViewPager) byId(page, R.id.content_container).get(0);
        assertEquals(3, texts(page, R.id.tab_title).size());

        // The fragment is taken from the adapter, and its view is read inside each wait, because
        // the view may not exist yet when the fragment is fetched.
        Fragment first = ((FragmentPagerItemAdapter) lists.getAdapter()).getPage(0);
        Device.runUntil(() -> rows(first.getView()) > 0);
        // The count is captured once, footer included, so the wait below ends only when scrolling
        // has added items beyond it.
        int firstPage = items(first.getView());
        // Scrolls again on every check, because the end of the list moves each time rows are
        // appended.
        Device.runUntil(() -> {
            scrollToEnd(first.getView());
            return items(first.getView()) > firstPage;
        });

        categories.getTabAt(2).performClick();
        // settle lets the pager's scroll finish, so getCurrentItem reports the page that was
        // tapped.
        settle();
        assertEquals(2, lists.getCurrentItem());
        View third = ((FragmentPagerItemAdapter) lists.getAdapter()).getPage(2).getView();
        Device.runUntil(() -> rows(third) > 0);
        // The counter defaults to 0 when missing, so 1 means this category's event was recorded
        // exactly once.
        assertEquals(1, activity.getSharedPreferences("tj2345_event", Context.MODE_PRIVATE).getInt("Yxfl3!@#$!1.0", 0));
        assertTrue(loaded(page));
    }
}
