/*
 * Receives the loaded manage lists: apps for the upgrade page and download tasks for the download
 * page.
 */
package com.solravia.app.market.manage.view;

import com.solravia.app.market.http.request.model.App;
import com.solravia.library.downloads.DownloadTask;

import java.util.List;

public interface AppListView {
    void showApps(List<App> apps);

    void showDownloads(List<DownloadTask> downloads);
}
