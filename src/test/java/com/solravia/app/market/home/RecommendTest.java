/*
 * Opens the home screen and waits for the first page to load with its banner. It checks the
 * banners, the featured app and the sections, then drives the main looper's clock to show that the
 * carousel turns while the tab is shown. Switching to tab 1 stops the turning and switching back
 * starts it again.
 */
package com.solravia.app.market.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solravia.app.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

import stubs.device.Device;
import stubs.device.DeviceRunner;

/**
 * The Recommend tab: a carousel of banners that turns by itself while the tab is shown, the
 * featured app beside it, and titled sections of app rows.
 */
@RunWith(DeviceRunner.class)
public class RecommendTest extends HomeJob {

    @Test
    public void bannersFeaturedAppAndSectionsAreShown() {
        open(Intent.ACTION_MAIN);
        // The wait covers both the page load and the banner view, since the banner is read
        // straight after.
        Device.runUntil(() -> loaded(page(0)) && !byId(page(0), R.id.banner).isEmpty());
        View page = page(0);

        ViewPager banner = (ViewPager) byId(page, R.id.banner).get(0);
        // The number of banners is taken from the children of the tab strip, and more than one is
        // needed for a turn to show.
        int banners = ((ViewGroup) byId(page, R.id.tab_strip).get(0)).getChildCount();
        assertTrue(banners > 1);
        assertFalse(((TextView) byId(page, R.id.recommend_area).get(0).findViewById(R.id.title)).getText().toString().isEmpty());
        assertFalse(texts(page, R.id.category_title).get(0).isEmpty());
        assertTrue(rows(page) > 0);

        int first = banner.getCurrentItem();
        // Idling the main looper for 4.1 s moves the carousel exactly one item on from where it
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(first + 1, banner.getCurrentItem());

        tab(1).performClick();
        // With tab 1 shown, 8.2 s of idling, enough for two turns, leaves the banner where it was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8200));
        assertEquals(first + 1, banner.getCurrentItem());
        tab(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        // Back on tab 0 the carousel moves again; the check asks only that it left first + 1, not
        // that it reached a given item.
        assertNotEquals(first + 1, banner.getCurrentItem());
    }
}
