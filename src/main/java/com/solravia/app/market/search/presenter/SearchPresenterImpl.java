/*
 * Runs app searches page by page and also loads an app list for the search screen. search starts
 * over whenever the query changes; otherwise it fetches the next page of the same query through
 * one AbsPageCall. retry and loadMore both call search again with the stored keyword. Requests run
 * on the io scheduler and results are handled on the main thread, and the loading flag ignores new
 * calls until the current one ends. Results are cached as one list of a hint header followed by
 * app rows, which addAppRows extends or rebuilds.
 */
package com.solravia.app.market.search.presenter;

import android.text.Html;
import android.text.TextUtils;

import com.solravia.app.market.AppRow;
import com.solravia.app.market.R;
import com.solravia.app.market.http.AbsPageCall;
import com.solravia.app.market.http.HttpProxyFactory;
import com.solravia.app.market.http.bean.AbsPageListResponse;
import com.solravia.app.market.http.bean.ListBean;
import com.solravia.app.market.http.bean.PageBean;
import com.solravia.app.market.http.bean.Response;
import com.solravia.app.market.http.HttpException;
import com.solravia.app.market.http.request.AppApiFactory;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.http.request.model.SearchResultData;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.search.view.SearchView;
import com.solravia.app.market.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchPresenterImpl implements SearchPresenter {
  private SearchView view;

  /**
   * Holds the hint text first and then AppRow objects, in the order the view shows them.
   */
  private List<Object> results = new ArrayList<>();
  private boolean hasMore = true;
  private PageBean lastPage;
  private String keyword;	// the query string
  private AbsPageCall<SearchResultData> searchCall;
  private boolean loading;

  public SearchPresenterImpl(SearchView v) {
    view = v;
  }

  @Override public void loadApps() {

    Observable.create(new Observable.OnSubscribe<List<App>>() {
              @Override public void call(Subscriber<? super List<App>> subscriber) {
                  try {
                      Response<ListBean<App>> response =
                          AppApiFactory.getInstance().getApi().getAppsCall().execute();

                      // If getData() is null, the getList call throws inside the try, so that case
                      // also ends in onError.
                      if (HttpProxyFactory.isSuccess(response) && response.getData().getList() != null) {
                          subscriber.onNext(response.getData().getList());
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
        .subscribe(new Observer<List<App>>() {

          @Override public void onNext(List<App> apps) {
            view.showApps(apps);
          }

          @Override public void onError(Throwable e) {
            view.showLoadError();
          }

          @Override public void onCompleted() {

          }
        });
  }

  @Override public void search(final String query) {
    // This also stops retry or loadMore before any search has run, because keyword is still null
    // then.
    if (TextUtils.isEmpty(query) || loading) return;

    // A different query resets paging and the cache and creates a new call, so its first
    // executeNextPage asks for page 1.
    if (searchCall == null || !query.equals(keyword)) {
      // First time search
      lastPage = null;
      hasMore = true;
      keyword = query;
      results = new ArrayList<>();
      searchCall = AppApiFactory.getInstance().getApi().getSearchCall(keyword, 45);
    } else {
      // load more or retry failed page
      if (!hasMore) {
        view.onLoadFinished();
        return;
      }
    }

    // The flag is cleared in onError or onCompleted, and onCompleted follows onNext, so it stays
    // set while the page is being shown.
    loading = true;
    Observable.create(new Observable.OnSubscribe<SearchResultData>() {
          @Override public void call(Subscriber<? super SearchResultData> subscriber) {
              try {
                  AbsPageListResponse<SearchResultData> response =
                      searchCall.executeNextPage();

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
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<SearchResultData>() {

          @Override public void onNext(SearchResultData resultData) {
            PageBean page = resultData.getPage();
            if (searchCall.getRequestPage() == 1) {
              if (resultData.getList() == null) {
                hasMore = true;
                // Rolls the counter back so that retrying the same query asks for page 1 again.
                searchCall.setNowPage(searchCall.getNowPage() - 1);
                view.showEmpty();
              } else {
                hasMore = page != null && page.hasMore();
                List<Object> items = new ArrayList<>();
                // The server's total count is preferred over the size of this page; for example,
                // dataCount 120 with 45 apps shows 120.
                int resultCount =
                    page != null ? page.getDataCount() : resultData.getList().size();
                items.add(buildResultHint(resultData.resultType, resultCount));
                items.addAll(ApplicationUtils.paginate(resultData.getList()));
                results.addAll(items); // cache all the results
                view.showItems(items);
              }
            } else {
              if (resultData.getList() == null) {
                // An empty later page keeps the previous page's hasMore. If more pages remain, the
                // counter steps back so loadMore repeats this page.
                hasMore = lastPage != null && lastPage.hasMore();
                if (hasMore) {
                  searchCall.setNowPage(searchCall.getNowPage() - 1);
                  view.onLoadStarted();
                }
              } else {
                hasMore = page != null && page.hasMore();
                addAppRows(resultData.getList());
              }
            }
            if (!hasMore) view.onLoadFinished();
            if (page != null) lastPage = page;
          }

          @Override public void onError(Throwable e) {
            loading = false;
            // getRequestPage is 1 for the first page, so a failed first search shows the empty
            // state and a failed later page calls onLoadStarted.
            if (searchCall.getRequestPage() == 1) {
              view.showEmpty();
            } else {
              view.onLoadStarted();
            }
          }

          @Override public void onCompleted() {
            loading = false;
          }
        });
  }

  @Override public void retry() {
    search(keyword);
  }

  @Override public void loadMore() {
    search(keyword);
  }

  private CharSequence buildResultHint(int resultType, int count) {

    // resultType 1 gives the count message, and any other value gives the no-result message.
    if (resultType == 1) {
      return Html.fromHtml(AppContext.getContext().getString(R.string.search_result, count));
    } else {

      return Html.fromHtml(AppContext.getContext().getString(R.string.no_result));

    }
  }

  /**
   * add a bunch of apps, check if we can append to the last appRow
   * if fails, start a new appRow
   *
   * @param apps need add rows
   */
  @SuppressWarnings("unchecked") private void addAppRows(List<App> apps) {
    int lastRowIndex = results.size() - 1;

    if (!results.isEmpty()) {
      Object last = results.get(lastRowIndex);
      // When the last item is not an AppRow, for example only the hint header, the code falls
      // through and appends the new rows after it.
      if (last instanceof AppRow) {
        if (((AppRow) last).apps.size() == 9) {
          // Add to a new appRow.
          List<AppRow> rows = ApplicationUtils.paginate(apps);
          results.addAll(rows);
          view.appendItems(rows);
        } else {
          // the previous row doesn't have 9 apps, merge its apps into the new ones and resplit
          apps.addAll(0, ((AppRow) last).apps);
          results.remove(lastRowIndex);
          results.addAll(ApplicationUtils.paginate(apps));
          // The whole cache, header included, is passed because its tail was rebuilt.
          view.replaceItems(results);
        }
        return;
      }
    }

    // failed to add to the last app row
    List<AppRow> rows = ApplicationUtils.paginate(apps);
    results.addAll(rows);
    view.appendItems(rows);
  }
}
