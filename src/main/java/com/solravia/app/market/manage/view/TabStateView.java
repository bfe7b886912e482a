/*
 * Receives tab summary updates: numeric state, totals, items flag and loading indicator.
 */
package com.solravia.app.market.manage.view;

public interface TabStateView {
    void showState(int state);

    void showTotals(int totalDownloads, int totalInstalled);

    void setHasItems(boolean hasItems);

    void showLoading();
}
