/*
 * Loads the two manage lists synchronously and hands each straight to the AppListView. Download
 * tasks come from DownloadController, and upgradable apps come from AppManager, after an upgrade
 * check when the manager's status calls for one.
 */
package com.solravia.app.market.manage.presenter;

import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.manage.view.AppListView;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.upgrade.AppUpgradeHelper;
import com.solravia.library.downloads.DownloadTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AppListPresenter implements ListLoader {
    private AppListView view;

    public AppListPresenter(AppListView view) {
        this.view = view;
    }

    @Override
    public void loadDownloadList() {
        List<DownloadTask> downloadTasks = DownloadController.getInstance().getAllTasks();
        view.showDownloads(downloadTasks);
    }

    @Override
    public void loadUpgradeList() {
        int status = AppManager.getInstance(AppContext.getContext()).getStatus();
        // A status of 2 or -1 starts an upgrade check first. The list shown is still whatever
        // getAllApps holds when the next line runs.
        if (status == 2 || status == -1) {
            AppUpgradeHelper.checkUpgrade();
        }
        Collection<App> collection = AppManager.getInstance(AppContext.getContext()).getAllApps().values();
        // Copying the map's values into a new ArrayList gives the view a List rather than the
        // map's live values view.
        view.showApps(new ArrayList<>(collection));
    }
}
