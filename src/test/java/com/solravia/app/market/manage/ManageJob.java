package com.solravia.app.market.manage;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.solravia.app.market.R;
import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.home.HomeJob;
import com.solravia.app.market.http.request.model.App;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.device.Device;
import stubs.market.MarketServer;

/**
 * A Manage tab job's test: the tab opened by GO_MANAGE, its downloads and upgrades pages, and the
 * dialogs its buttons ask with.
 */
abstract class ManageJob extends HomeJob {

    /** Opens the Manage tab. */
    protected void openManage() {
        // Without this, a self-upgrade task could appear among the downloads.
        newestMarket();
        open("com.solravia.app.action.GO_MANAGE");
        // Waits until the Manage page exists, its inner tab titles show, and the downloads page
        // has a view.
        Device.runUntil(() -> page(4) != null && !byId(page(4), R.id.tab_title).isEmpty() && list(0) != null);
    }

    /** Starts slow downloads of the apps and waits until the downloads page shows them. */
    protected View downloading(App... apps) {
        View downloads = list(0);
        // 16 * 1024 = 16384; slow enough that tasks stay on the page. Callers reset the throttle
        // to 0.
        MarketServer.shared().setThrottle(16 * 1024);
        DownloadController.getInstance().downloadApps(apps);
        // Waits for exactly one row per app.
        Device.runUntil(() -> titles(downloads).size() == apps.length);
        return downloads;
    }

    /** The downloads page (0) or the upgrades page (1). */
    protected View list(int page) {
        ViewPager pager = page(4).findViewById(R.id.content_container);
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(page).getView();
    }

    protected String title(int page) {
        // Index 0 is the downloads title and 1 the upgrades title, as shown on screen.
        return texts(page(4), R.id.tab_title).get(page);
    }

    /** The rows the page shows, by their titles. */
    protected List<String> titles(View page) {
        return texts(page, R.id.title);
    }

    /** The row showing the app. */
    protected View row(View page, String title) {
        TextView text = text(page, title);
        // The row is the title's grandparent; a change in the row layout breaks this.
        return text == null ? null : (View) text.getParent().getParent();
    }

    protected String button(View page, String title) {
        View row = row(page, title);
        // Null when no row on screen shows the title.
        return row == null ? null : ((TextView) row.findViewById(R.id.download_btn)).getText().toString();
    }

    /** Answers the confirmation dialog now showing. */
    protected static void answer(boolean confirm) {
        // The latest dialog must exist; with none this throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(confirm ? R.id.positive_btn : R.id.negative_btn).performClick();
    }
}
