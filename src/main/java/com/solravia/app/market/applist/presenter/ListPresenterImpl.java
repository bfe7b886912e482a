/*
 * Fetches the app list one page at a time through a lazily created PageCall and feeds the results
 * to a ListView. Each load runs the blocking request on the io scheduler and handles the answer on
 * the Android main thread. The hasMore flag, the last page bean and the cached rows persist across
 * calls. The first page is shown whole, and later pages are merged into the cached rows before the
 * view appends or replaces them.
 */
package com.solravia.app.market.applist.presenter;

import com.solravia.app.market.AppRow;
import com.solravia.app.market.applist.view.ListView;
import com.solravia.app.market.http.HttpProxyFactory;
import com.solravia.app.market.http.PageCall;
import com.solravia.app.market.http.bean.PageBean;
import com.solravia.app.market.http.bean.PageListBean;
import com.solravia.app.market.http.bean.PageListResponse;
import com.solravia.app.market.http.HttpException;
import com.solravia.app.market.http.request.AppApiFactory;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ListPresenterImpl implements ListPresenter {

  private ListView view;
  private boolean hasMore = true;
  private PageBean page;
  private PageCall<App> call;
  private List<AppRow> items = new ArrayList<>();

  public ListPresenterImpl(ListView view) {
    this.view = view;
  }

  @Override public void load() {
    // The call is created only on the first load, and later loads reuse it, so its page counter
    // decides which page is requested next.
    if (call == null) {
      // init page 1
      call = createCall();
    } else if (!hasMore) {
      // Once the server has said there are no more pages, no request is sent.
      view.onLoadFinished();
      return; // no more pages
    }

    Observable.create(new Observable.OnSubscribe<PageListBean<App>>() {
          @Override public void call(Subscriber<? super PageListBean<App>> subscriber) {
              try {
                  PageListResponse<App> response = call.executeNextPage();

                  if (HttpProxyFactory.isSuccess(response) && response.getData() != null) {
                      subscriber.onNext(response.getData());
                      subscriber.onCompleted();
                  } else {
                      subscriber.onError(new HttpException());
                  }
              } catch (Throwable tr) {
                  subscriber.onError(tr);
              }
          }
        })
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<PageListBean<App>>() {

          @Override public void onNext(PageListBean<App> page) {
            PageBean pageBean = page.getPage();
            if (call.getRequestPage() == 1) {
              if (page.getList() == null) {
                // Rolls the counter back so that the next load asks for page 1 again: nowPage 0
                // reads as 1, and 1 - 1 stores 0.
                call.setNowPage(call.getNowPage() - 1);
                hasMore = true;
                view.showEmpty();
              } else {
                hasMore = pageBean != null && pageBean.hasMore();
                List<AppRow> rows = ApplicationUtils.paginate(page.getList());
                items.addAll(rows); // cache all the items
                view.showPage(rows);
              }
            } else {
              if (page.getList() == null) {
                // An empty later page keeps the previous page bean's answer. If more pages remain,
                // the counter steps back so the next load repeats this page; for example, nowPage
                // 3 becomes 2 and the next request asks for page 3 again.
                hasMore = ListPresenterImpl.this.page != null && ListPresenterImpl.this.page.hasMore();
                if (hasMore) {
                  call.setNowPage(call.getNowPage() - 1);
                  view.onLoadStarted();
                }
              } else {
                hasMore = pageBean != null && pageBean.hasMore();
                appendItems(page.getList());
              }
            }
            if (!hasMore) view.onLoadFinished();
            if (pageBean != null) ListPresenterImpl.this.page = pageBean;
          }

          @Override public void onError(Throwable e) {
            // getRequestPage reads 1 for the first page, so a failed first page shows the empty
            // state and a failed later page shows the footer retry.
            if (call.getRequestPage() == 1) {
              view.showEmpty();
            } else {
              view.onLoadStarted();
            }
          }

          @Override public void onCompleted() {

          }
        });
  }

  protected PageCall<App> createCall() {
    return AppApiFactory.getInstance().getApi().getAppList(45);
  }

  private void appendItems(List<App> apps) {

    int lastIndex = items.size() - 1;

    List<AppRow> rows;

    // A last row with 9 apps counts as full, so the new rows simply follow it. Otherwise the last
    // row's apps are put in front of the new ones and paginated again; for example, a 4-app last
    // row plus 45 new apps gives 49 apps to paginate.
    if (items.isEmpty() || items.get(lastIndex).apps.size() == 9) {
      rows = ApplicationUtils.paginate(apps);
      items.addAll(rows);
      // Append items to a new row
      view.appendPage(rows);
    } else {
      // Reformat the last page and new data
      apps.addAll(0, items.get(lastIndex).apps);
      items.remove(lastIndex);
      rows = ApplicationUtils.paginate(apps);
      items.addAll(rows);
      // The presenter's whole cache list is passed, because the rebuilt tail replaces the old last
      // row.
      view.replacePage(items);
    }
  }
}
