/*
 * Contract for a presenter that fetches the next page on each load.
 */
package com.solravia.app.market.applist.presenter;

public interface ListPresenter {
  void load();
}
