/*
 * Search contract covering new queries, retries, further pages and the app list.
 */
package com.solravia.app.market.search.presenter;

public interface SearchPresenter {
  void search(String query);

  void retry();

  void loadMore();

  void loadApps();
}
