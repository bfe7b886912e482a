package com.solravia.app.market.detail;

import android.view.View;
import android.widget.TextView;

import com.solravia.app.market.R;
import com.solravia.app.market.home.HomeJob;
import com.solravia.app.market.widget.RecyclerViewPlus;

import stubs.device.Device;

/**
 * A detail job's test: the app's detail dialog over the home screen.
 */
abstract class DetailJob extends HomeJob {

    /**
     * Null while no dialog is open; the tag must match the one the dialog is shown with.
     */
    protected DetailDialogFragment detail() {
        return (DetailDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment");
    }

    /** Taps the view and waits for the detail dialog it opens to load; gives its view. */
    protected View openDetail(View tapped) {
        tapped.performClick();
        // The fragment, its view and its tabs arrive in turn, so all three are checked.
        Device.runUntil(() -> detail() != null && detail().getView() != null && shown(detail().getView()));
        return detail().getView();
    }

    /** The dialog has loaded its tabs. */
    protected static boolean shown(View dialog) {
        return !byId(dialog, R.id.tab_title).isEmpty();
    }

    protected static String title(View dialog) {
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    protected void close(View dialog) {
        dialog.findViewById(R.id.close).performClick();
        // Waits until the fragment is gone, so the next dialog is not mistaken for this one.
        Device.runUntil(() -> detail() == null);
    }

    /** Shows the comments tab of the open dialog and waits for its header. */
    protected View showComments(View dialog) {
        ((View) byId(dialog, R.id.tab_title).get(1).getParent()).performClick();
        settle();
        // Any of three outcomes ends the wait: the header, the retry container, or the no_comments
        // text.
        Device.runUntil(() -> !byId(dialog, R.id.percent).isEmpty() || !byId(dialog, R.id.retry_container).isEmpty()
                || text(dialog, activity.getString(R.string.no_comments)) != null);
        return dialog;
    }

    /** The comment rows the list holds. */
    protected static int comments(View dialog) {
        RecyclerViewPlus list = (RecyclerViewPlus) byId(dialog, R.id.list_view).get(0);
        int rows = 0;
        // Counts adapter items, not views on screen, so rows scrolled off still count. Other
        // types, such as the header, are skipped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows += list.getAdapter().getItemViewType(i) == 1 ? 1 : 0;
        }
        return rows;
    }
}
