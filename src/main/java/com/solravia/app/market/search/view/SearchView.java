/*
 * Screen contract for search: the first page with its hint, appended or rebuilt rows, load errors
 * and the app list, plus the PageLoadCallback page states.
 */
package com.solravia.app.market.search.view;

import com.solravia.app.market.AppRow;
import com.solravia.app.market.PageLoadCallback;
import com.solravia.app.market.http.request.model.App;

import java.util.List;

public interface SearchView extends PageLoadCallback {
  void showItems(List<?> items);

  void showEmpty();

  void appendItems(List<AppRow> rows);

  void replaceItems(List<?> results);

  void showLoadError();

  void showApps(List<App> apps);
}
