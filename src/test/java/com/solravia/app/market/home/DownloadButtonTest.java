/*
 * Starts a download from the first app row on the home page and watches its effects. A
 * SimpleDraweeView is added to the ancestor group and later removed, the button text comes to end
 * in %, and the Manage tab's tips badge turns visible. The badge turns gone again once removeTask
 * deletes the task. The throttle keeps the download running while these are checked. Finally the
 * same button is bound to an empty App, and its tag must then hold that very App.
 */
package com.solravia.app.market.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solravia.app.market.AppListAdapter;
import com.solravia.app.market.R;
import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.widget.download.DownloadStatusBtn;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import stubs.device.Device;
import stubs.device.DeviceRunner;
import stubs.market.MarketServer;

/**
 * A row's download button starts that app's download: the icon flies to the Manage tab, the
 * button shows the progress, and the Manage badge shows while a task exists.
 */
@RunWith(DeviceRunner.class)
public class DownloadButtonTest extends HomeJob {

    /**
     * Among the views shown on page 0, finds the download buttons whose download_item tag equals
     * the app and takes the first. get(0) throws if no such button is on screen.
     */
    private TextView button(App app) {
        return (TextView) find(page(0), view -> view.getId() == R.id.download_btn && app.equals(view.getTag(R.id.download_item))).get(0);
    }

    @Test
    public void theButtonStartsTheDownloadAndTheBadgeFollowsTheTasks() {
        // Called before open, so that no self-upgrade task can make the Manage badge visible
        // before the click.
        newestMarket();
        open(Intent.ACTION_MAIN);
        Device.runUntil(() -> loaded(page(0)) && rows(page(0)) > 0);
        View badge = tab(4).findViewById(R.id.tips);
        assertEquals(View.GONE, badge.getVisibility());

        MarketServer.shared().setThrottle(64 * 1024);
        View cell = byId(page(0), R.id.first_app).get(0);
        // The app is read from the button's own tag, so the test downloads whichever app the row
        // is bound to.
        App app = (App) cell.findViewById(R.id.download_btn).getTag(R.id.download_item);
        List<View> flown = new ArrayList<>();
        List<View> landed = new ArrayList<>();
        ((ViewGroup) activity.findViewById(R.id.ancestor)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Records each view added under the ancestor group. The first is expected to be
                // the icon that flies to the Manage tab.
                flown.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // Records each view removed, so that it can be matched against the added views
                // after settle.
                landed.add(child);
            }
        });
        cell.findViewById(R.id.download_btn).performClick();
        Device.runUntil(() -> !flown.isEmpty());
        assertTrue(flown.get(0) instanceof SimpleDraweeView);
        Device.runUntil(() -> button(app).getText().toString().endsWith("%"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        settle();
        // After settle lets the flight end, the removed views equal the added ones, in the same
        // order.
        assertEquals(flown, landed);

        // Finds the task by the app's url and removes it with the true flag. The badge is expected
        // to hide once no task is left.
        DownloadController.getInstance().removeTask(true, DownloadController.getInstance().findTask(app.url).id);
        Device.runUntil(() -> badge.getVisibility() == View.GONE);
        MarketServer.shared().setThrottle(0);

        // The button bound again to an app without url acts for that app, not the one before.
        DownloadStatusBtn reused = (DownloadStatusBtn) cell.findViewById(R.id.download_btn);
        App bare = new App();
        AppListAdapter.bindDownloadButton(reused, bare, activity, 1);
        // assertSame shows that the tag holds the newly bound instance itself, not an equal copy
        // and not the app bound before.
        assertSame(bare, reused.getTag(R.id.download_item));
    }
}
