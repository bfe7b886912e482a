/*
 * Computes the summary shown on the manage tabs from DownloadController's tasks and AppManager's
 * apps. It pushes that summary to a TabStateView as totals, an items flag and a numeric state.
 * refresh reports the counts and shows loading only on its first call. updateFromDownloads
 * classifies every task, while updateFromUpgrades classifies only tasks whose URL matches a known
 * app. Both update methods call setHasItems before showState and show state 1 when no item
 * qualifies.
 */
package com.solravia.app.market.manage.presenter;

import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.manage.view.TabStateView;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppManager;
import com.solravia.library.downloads.DownloadTask;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TabStatePresenter implements TabStateUpdater {
    private TabStateView view;
    /**
     * Set on the first refresh so that showLoading is called only once per presenter.
     */
    private boolean initialized;

    public TabStatePresenter(TabStateView view) {
        this.view = view;
    }

    @Override
    public void refresh() {
        if (!initialized) {
            view.showLoading();
            initialized = true;
        }
        int downloads = DownloadController.getInstance().countTasks();
        int upgrades = AppManager.getInstance(AppContext.getContext()).getInstalledCount();
        view.showTotals(downloads, upgrades);
    }

    @Override
    public void updateFromDownloads() {
        int downloadingCount = 0;
        int finishedCount = 0;
        int waitingCount = 0;
        // Counting first lets an empty task set skip fetching the list.
        boolean hasItems = DownloadController.getInstance().countTasks() > 0;
        view.setHasItems(hasItems);
        if (!hasItems) {
            view.showState(1);
        } else {
            List<DownloadTask> downloadInfoList = DownloadController.getInstance().getAllTasks();
            // tasks in status 601 are not counted
            for (DownloadTask downloadInfo : downloadInfoList) {
                // downloadingCount counts every remaining task, including ones in neither group,
                // so it can exceed finished plus waiting.
                if (downloadInfo == null || downloadInfo.status == 601) {
                    continue;
                }
                downloadingCount++;
                if (downloadInfo.status == 200
                        || downloadInfo.status == 603
                        || downloadInfo.status == 193
                        || downloadInfo.status == 194) {
                    finishedCount++;
                } else if (downloadInfo.status == 190
                        || downloadInfo.status == 192
                        || downloadInfo.status == 600
                        || downloadInfo.status == 197) {
                    waitingCount++;
                }
            }
            // 3: all counted tasks finished, 4: all waiting, 2: a mix of both
            if (downloadingCount == finishedCount) {
                view.showState(3);
            } else if (downloadingCount == waitingCount) {
                view.showState(4);
            } else if (finishedCount != 0 && waitingCount != 0) {
                view.showState(2);
            }
        }
    }

    @Override
    public void updateFromUpgrades() {
        int downloadingCount = 0;
        int finishedCount = 0;
        int waitingCount = 0;
        boolean hasItem = false;
        Collection<App> collection = AppManager.getInstance(AppContext.getContext()).getAllApps().values();
        // Tasks are keyed by URL, so each app is matched to its task through app.url.
        Map<String, DownloadTask> downloadTaskMap = DownloadController.getInstance().getTasks();
        Set<String> keys = downloadTaskMap.keySet();
        for (App app : collection) {
            // Apps with no task are ignored and do not set hasItem.
            if (app == null || !keys.contains(app.url)) {
                continue;
            }
            DownloadTask downloadInfo = downloadTaskMap.get(app.url);
            // A matched app whose task is null or in status 601 still counts as an item but is
            // added to none of the counts.
            if (downloadInfo == null || downloadInfo.status == 601) {
                hasItem = true;
                continue;
            }
            downloadingCount++;
            if (downloadInfo.status == 200
                    || downloadInfo.status == 603
                    || downloadInfo.status == 193
                    || downloadInfo.status == 194) {
                finishedCount++;
                hasItem = true;
            } else if (downloadInfo.status == 190
                    || downloadInfo.status == 192
                    || downloadInfo.status == 600
                    || downloadInfo.status == 197) {
                waitingCount++;
                hasItem = true;
            } else {
                hasItem = true;
            }
        }
        // Example: one app whose only task is in status 601 gives hasItem true with all counts at
        // 0, so state 3 is shown rather than state 1.
        view.setHasItems(hasItem);
        if (!hasItem) {
            view.showState(1);
        } else {
            if (downloadingCount == finishedCount) {
                view.showState(3);
            } else if (downloadingCount == waitingCount) {
                view.showState(4);
            } else if (finishedCount != 0 && waitingCount != 0) {
                view.showState(2);
            }
        }
    }
}
