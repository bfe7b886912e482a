package com.solravia.app.market.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.text.Html;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.solravia.app.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.Device;
import stubs.device.DeviceRunner;

/**
 * A typed keyword is searched from the keyboard's search key, and its results page in as the
 * list is scrolled, until the "no more" footer.
 */
@RunWith(DeviceRunner.class)
public class KeywordSearchTest extends SearchJob {

    @Test
    public void typedKeywordResultsPageToTheEnd() {
        View screen = openSearch(R.id.search_content);
        EditText box = screen.findViewById(R.id.search_content);
        box.setText("好用");
        // The search is started from the keyboard's search key, with no button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Device.runUntil(() -> !byId(screen, R.id.first_app).isEmpty());
        // The server finds 55 apps for this keyword.
        assertNotNull(text(screen, Html.fromHtml(search.getString(R.string.search_result, 55)).toString()));
        // The title line, five rows of nine, and the footer.
        assertEquals(7, results(screen));
        View list = screen.findViewById(R.id.list_container);
        // Each pass scrolls to the end again, so every newly loaded page gets scrolled too, until
        // the "no more" footer appears.
        Device.runUntil(() -> {
            scrollToEnd(list);
            return !byId(screen, R.id.no_more_page).isEmpty();
        });
        // 55 apps make six full rows and one of one.
        assertEquals(9, results(screen));
    }
}
