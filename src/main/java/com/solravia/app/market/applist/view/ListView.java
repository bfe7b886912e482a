/*
 * View contract for the app list, adding an empty first-page state.
 */
package com.solravia.app.market.applist.view;

import com.solravia.app.market.AppListView;

public interface ListView extends AppListView {
  void showEmpty();
}
