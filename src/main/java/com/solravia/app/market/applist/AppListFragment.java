/*
 * Shows a paged list of app rows and hands fetching and paging to a ListPresenterImpl built in
 * onCreate. A load starts either from loadData, for the first page with full-screen loading, or
 * from reaching the end, for the next page with footer loading. Both paths call presenter.load.
 * The presenter answers through the ListView callbacks: a first page builds a fresh adapter, later
 * pages append rows or replace them, and failure or end of data switches the footer. The fragment
 * is an AppManager listener from onCreate until onDestroy.
 */
package com.solravia.app.market.applist;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solravia.app.market.AppListAdapter;
import com.solravia.app.market.AppRow;
import com.solravia.app.market.RecyclerListFragment;
import com.solravia.app.market.applist.presenter.ListPresenter;
import com.solravia.app.market.applist.presenter.ListPresenterImpl;
import com.solravia.app.market.applist.view.ListView;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.widget.RecyclerViewPlus;

import java.util.List;

public class AppListFragment extends RecyclerListFragment implements ListView {

  ListPresenter presenter;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    presenter = new ListPresenterImpl(this);
    AppManager.getInstance(AppContext.getContext()).addListener(this);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    AppManager.getInstance(AppContext.getContext()).removeListener(this);
  }

  @Override protected void loadData() {
    // The fragment is marked loaded before the request, and showEmpty clears the flag again when
    // the first page fails or comes back empty.
    setLoaded(true);
    showLoading();
    presenter.load();
  }

  @Override public void onReachEnd() {
    showFooterLoading();
    presenter.load();
  }

  @Override protected void onRetry() {
    loadData();
  }

  @Override protected void onLoadNextPage() {
    onReachEnd();
  }

  @Override public void showEmpty() {
    setLoaded(false);
    showRetry();
  }

  @Override public void showPage(List<AppRow> rows) {

    // Results arrive on the main thread some time after the request, so a fragment that is no
    // longer added simply drops them.
    if (!isAdded()) {
      return;
    }

    AppListAdapter adapter = new AppListAdapter(getHostActivity(), this);
    this.adapter = adapter;
    adapter.setItems(rows);

    final View footerView = getFooterView(recyclerView);
    if (footerView != null) {
      adapter.addFooter(new RecyclerViewPlus.RecyclerAdapter.ViewCreator() {
        @Override protected View createView(ViewGroup parent) {
          return footerView;
        }
      });
    }

    recyclerView.setAdapter(adapter);

    hideLoading();
  }

  @Override public void appendPage(List<AppRow> rows) {

    if (!isAdded()) {
      return;
    }

    adapter.appendItems(rows);
  }

  @Override public void replacePage(List<AppRow> rows) {

    if (!isAdded()) {
      return;
    }

    adapter.setItems(rows);
  }

  /**
   * The presenter calls onLoadStarted when a later page fails, or when it comes back empty while
   * more pages exist, so the footer offers a retry.
   */
  @Override public void onLoadStarted() {
    showFooterRetry();
  }

  @Override public void onLoadFinished() {
    showNoMorePage();
  }
}
