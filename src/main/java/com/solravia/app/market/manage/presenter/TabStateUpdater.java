/*
 * Recomputes the manage tabs' totals and state and pushes them to a view.
 */
package com.solravia.app.market.manage.presenter;

public interface TabStateUpdater {
    void refresh();

    void updateFromDownloads();

    void updateFromUpgrades();
}
