/*
 * Builds tasks straight from app entities with chosen statuses and calls
 * TabStatePresenter.updateFromDownloads on a view that only records what it is given. Each step
 * reads the last recorded value as the state number: 1 with no tasks, 4 while the non-installing
 * tasks are at 190 or 192, 2 once one is paused (193) and another still waits, and 3 when both are
 * stopped (193 and 194). The installing task (601) still counts in the totals.
 */
package com.solravia.app.market.manage;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.solravia.app.market.download.DownloadJob;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.manage.presenter.TabStatePresenter;
import com.solravia.app.market.manage.view.TabStateView;
import com.solravia.library.downloads.DownloadManager;
import com.solravia.library.downloads.DownloadTask;
import com.solravia.library.downloads.dao.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.device.DeviceRunner;

/**
 * The titles count the tasks, and the bulk button offers pause all while every task runs and
 * continue all once every task has stopped; a task being installed counts for neither.
 */
@RunWith(DeviceRunner.class)
@Config(application = Application.class)
public class TabStatePresenterTest extends DownloadJob {
    /**
     * Records the calls in order: "totals n" for totals, a Boolean for setHasItems and an Integer
     * for showState.
     */
    private final List<Object> shown = new ArrayList<>();

    private final TabStateView view = new TabStateView() {
        @Override public void showLoading() { }
        @Override public void showTotals(int downloads, int upgrades) { shown.add("totals " + downloads); }
        @Override public void setHasItems(boolean hasItems) { shown.add(hasItems); }
        @Override public void showState(int state) { shown.add(state); }
    };

    private DownloadTask task(int softId, int status) throws Exception {
        App app = app(softId);
        DownloadInfo row = app.toEntity();
        row.setStatus(status);
        // Building the task against the DownloadManager instance is all the test does to make the
        // presenter see it; nothing else registers it.
        return new DownloadTask.Builder(row, DownloadManager.getInstance()).build(activity, null, true);
    }

    /**
     * The list is cleared first, so the value returned is the last one this update recorded, which
     * the test compares with a state number.
     */
    private Object stateAfter(TabStatePresenter presenter) {
        shown.clear();
        presenter.updateFromDownloads();
        return shown.get(shown.size() - 1);
    }

    @Test
    public void theButtonFollowsWhatTheTasksAreDoing() throws Exception {
        TabStatePresenter presenter = new TabStatePresenter(view);
        // With no tasks the state is 1.
        assertEquals(1, stateAfter(presenter));

        DownloadTask running = task(101, 192);
        DownloadTask waiting = task(102, 190);
        task(103, 601);
        // Running (192) and waiting (190) tasks give state 4, and the 601 task does not change it.
        assertEquals(4, stateAfter(presenter));
        shown.clear();
        presenter.refresh();
        // refresh reports totals first, and all three tasks are counted, the installing one
        // included.
        assertEquals("totals 3", shown.get(0));

        // The status field is changed in place with no notification, so only the next stateAfter
        // call picks it up.
        running.status = 193;
        assertEquals(2, stateAfter(presenter));
        waiting.status = 194;
        // With one task at 193 and the other at 194 every task has stopped, giving state 3.
        assertEquals(3, stateAfter(presenter));
    }
}
