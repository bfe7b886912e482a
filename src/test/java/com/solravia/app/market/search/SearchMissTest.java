/*
 * Taps search with the box empty, then with zzz typed. The empty tap must only raise a toast,
 * leaving the screen loaded with its hot words; the unmatched keyword must bring the no_result
 * text and two first_app views.
 */
package com.solravia.app.market.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.solravia.app.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;
import stubs.device.DeviceRunner;

/**
 * An empty keyword is refused with a toast; one that matches nothing says so and offers the
 * hottest apps.
 */
@RunWith(DeviceRunner.class)
public class SearchMissTest extends SearchJob {

    @Test
    public void emptyAndUnmatchedKeywords() {
        View screen = openSearch(R.id.search_content);
        screen.findViewById(R.id.search_btn).performClick();
        // The toast asks the user to enter something to search for.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertTrue(loaded(screen));
        assertFalse(byId(screen, R.id.hot_container).isEmpty());

        ((EditText) screen.findViewById(R.id.search_content)).setText("zzz");
        // Same button as the empty tap, now with text in the box, so a search runs.
        screen.findViewById(R.id.search_btn).performClick();
        Device.runUntil(() -> !byId(screen, R.id.first_app).isEmpty());
        assertNotNull(text(screen, search.getString(R.string.no_result)));
        assertEquals(2, byId(screen, R.id.first_app).size());
    }
}
