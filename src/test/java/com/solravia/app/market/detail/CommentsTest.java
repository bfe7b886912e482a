package com.solravia.app.market.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solravia.app.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.Device;
import stubs.device.DeviceRunner;

/**
 * The comments tab: its title counts the comments, the header gives the support rate and the
 * counts per type, a chip shows one type, rows page in at the end of the list, and an app
 * nobody has commented on says so.
 */
@RunWith(DeviceRunner.class)
public class CommentsTest extends DetailJob {

    @Test
    public void commentsAreCountedFilteredAndPaged() throws Exception {
        open(Intent.ACTION_MAIN);
        // The home page must load first, since the dialog opens over it.
        Device.runUntil(() -> loaded(page(0)));
        DetailDialogFragment.show(activity, app(101));
        Device.runUntil(() -> detail() != null && detail().getView() != null && shown(detail().getView()));
        View dialog = detail().getView();
        // Tab 1 is the comments tab, and its title carries the comment count, 26.
        assertEquals(activity.getString(R.string.comment_count_title, 26), texts(dialog, R.id.tab_title).get(1));

        showComments(dialog);
        // 26 comments of the 132 ratings: 42 positive and 70 neutral make 84.8% support.
        assertEquals("84.8%", texts(dialog, R.id.percent).get(0));
        // The support line counts the 132 ratings, not the 26 comments.
        assertEquals(activity.getString(R.string.support_rate, 132), texts(dialog, R.id.support_rate).get(0));
        assertEquals(activity.getString(R.string.comment_negative, 7), texts(dialog, R.id.negative_comments).get(0));

        // Each scroll to the end can page in more rows, so it repeats until the no_more_page
        // footer shows.
        Device.runUntil(() -> {
            scrollToEnd(dialog.findViewById(R.id.comment_list_container));
            return !byId(dialog, R.id.no_more_page).isEmpty();
        });
        assertEquals(13, comments(dialog));
        RecyclerView list = (RecyclerView) byId(dialog, R.id.list_view).get(0);
        // Back to the top, where the header with the type chips is bound again.
        list.scrollToPosition(0);
        Device.runUntil(() -> !byId(dialog, R.id.negative_comments).isEmpty());
        dialog.findViewById(R.id.negative_comments).performClick();
        assertEquals(7, comments(dialog));
        // The all chip brings back every comment, not just the rows shown before the filter.
        dialog.findViewById(R.id.all_comments).performClick();
        assertEquals(26, comments(dialog));
        close(dialog);

        // App 105 has no comments, so the tab shows the no_comments text instead of a header.
        DetailDialogFragment.show(activity, app(105));
        Device.runUntil(() -> detail() != null && detail().getView() != null && shown(detail().getView()));
        View empty = showComments(detail().getView());
        assertNotNull(text(empty, activity.getString(R.string.no_comments)));
    }
}
