/*
 * Requests either the download-task list or the upgrade list for display.
 */
package com.solravia.app.market.manage.presenter;

public interface ListLoader {
    void loadDownloadList();

    void loadUpgradeList();
}
