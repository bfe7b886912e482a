package com.solravia.app.market.game.view;

import com.solravia.app.market.AppRow;

import java.util.List;

/**
 * A category's paged game list.
 */
public interface GameListView {
    void showApps(List<AppRow> apps);

    void appendApps(List<AppRow> apps);

    void refreshApps(List<AppRow> apps);

    void loadNextPage();

    /** The next page failed: the footer offers a retry. */
    void onLoadFailed();

    /** No more pages. */
    void onLoadFinished();

    /** The first page failed. */
    void showErrorState();
}
