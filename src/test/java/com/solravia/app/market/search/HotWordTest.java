/*
 * Opens search from the home bar and taps the third hot word. It checks that the word's text fills
 * the box, one result is reported and listed first, the hot-word panel is gone and a stored event
 * counter reads 1.
 */
package com.solravia.app.market.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.solravia.app.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.Device;
import stubs.device.DeviceRunner;

/**
 * A hot word searches for itself, fills the box, and records its place.
 */
@RunWith(DeviceRunner.class)
public class HotWordTest extends SearchJob {

    @Test
    public void aHotWordSearchesForItself() {
        View screen = openSearch(R.id.search_btn);
        // Index 2 takes the third search_title view; the tap goes to its parent view.
        TextView word = (TextView) byId(screen, R.id.search_title).get(2);
        String title = word.getText().toString();
        ((View) word.getParent()).performClick();

        Device.runUntil(() -> !byId(screen, R.id.first_app).isEmpty());
        assertEquals(title, ((TextView) screen.findViewById(R.id.search_content)).getText().toString());
        // Html.fromHtml drops the markup of the result string so its plain text can be found on
        // screen.
        assertNotNull(text(screen, Html.fromHtml(search.getString(R.string.search_result, 1)).toString()));
        assertEquals(title, texts(screen, R.id.app_name).get(0));
        assertTrue(byId(screen, R.id.hot_container).isEmpty());
        assertEquals(1, search.getSharedPreferences("tj2345_event", Context.MODE_PRIVATE).getInt("Sstj3!@#$!1.0", 0));
    }
}
